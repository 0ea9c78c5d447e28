import java.lang.reflect.Method;

import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts GameMidlet in this JVM as the phone does, then drives its GameScreen one run-loop pass
 * at a time, painting each frame.
 */
class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    static GameScreen screen;
    private static Method updateState;
    private static Image buffer;

    /**
     * Starts the MIDlet and stops its loop thread, so that frames run only when a test asks.
     */
    static GameScreen start() throws Exception {
        Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "GameMidlet" });
        screen = GameScreen.instance;
        while (!screen.isShown()) {
            Thread.sleep(20);
        }
        screen.stopThread();
        Thread.sleep(300);
        updateState = GameScreen.class.getDeclaredMethod("updateState");
        updateState.setAccessible(true);
        buffer = Image.createImage(GameScreen.screenWidth, GameScreen.screenHeight);
        return screen;
    }

    /**
     * One pass of GameScreen.run: the held key in the world's walking modes, a state update
     * while active, then the frame painted.
     */
    static void frame() throws Exception {
        final World world = GameScreen.world;
        if (GameScreen.state == 11 && screen.pendingAction != -100 && screen.pendingKey != -100 && (world.mode == 0 || world.mode == 6 || world.mode == 45)) {
            world.handleInput(screen.pendingAction, screen.pendingKey);
        }
        if (screen.active) {
            updateState.invoke(screen);
        }
        ++GameScreen.frameCount;
        screen.paint(buffer.getGraphics());
    }

    static void frames(int n) throws Exception {
        while (n-- > 0) {
            frame();
        }
    }

    /**
     * Runs frames until the state is reached; fails after limit frames.
     */
    static void until(final int state, final int limit) throws Exception {
        for (int i = 0; GameScreen.state != state; ++i) {
            if (i == limit) {
                throw new AssertionError("state " + GameScreen.state + " after " + limit + " frames, not " + state);
            }
            frame();
        }
    }

    static void press(final int key) throws Exception {
        screen.keyPressed(key);
        screen.keyReleased(key);
        frame();
    }

    /**
     * Holds the key for n frames, then lets it go.
     */
    static void hold(final int key, final int n) throws Exception {
        screen.keyPressed(key);
        frames(n);
        screen.keyReleased(key);
        frame();
    }

    /**
     * From the title through the music prompt (left soft key: music on) and the intro to the
     * main menu.
     */
    static void toMenu(final boolean music) throws Exception {
        until(14, 30);
        press(music ? SOFT_LEFT : SOFT_RIGHT);
        until(3, 200);
    }

    /**
     * Moves the main menu's cursor to entry and selects it.
     */
    static void open(final int entry) throws Exception {
        while (menuSelection() != entry) {
            press(RIGHT);
        }
        press(SELECT);
    }

    static int menuSelection() throws Exception {
        return field("menuSelection");
    }

    static int field(final String name) throws Exception {
        return ((Integer)get(screen, name)).intValue();
    }

    static Object get(final Object o, final String name) throws Exception {
        final java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Whether a track's player is open.
     */
    static boolean playing() throws Exception {
        final java.lang.reflect.Field f = Rng.class.getDeclaredField("player");
        f.setAccessible(true);
        return f.get(null) != null;
    }

    static int world(final String name) throws Exception {
        return ((Integer)get(GameScreen.world, name)).intValue();
    }

    /**
     * From the main menu, a new game until the player can walk.
     */
    static World newGame() throws Exception {
        open(0);
        until(11, 30);
        frames(16);
        return GameScreen.world;
    }

    /**
     * From walking in the world, back to the main menu through the fade.
     */
    static void leaveWorld() throws Exception {
        hold(SOFT_RIGHT, 1);
        until(3, 20);
    }
}
