import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {
    public static GameMidlet instance;

    public GameMidlet() {
        GameMidlet.instance = this;
    }

    /**
     * The phone calls this on start and again after pauseApp; the one GameScreen is created on
     * the first call only.
     */
    protected void startApp() {
        if (GameScreen.instance == null) {
            new GameScreen();
        }
        Display.getDisplay(this).setCurrent(GameScreen.instance);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(final boolean unconditional) {
    }
}
