/*
 * From a music-off start, opens menu entry 6: the left soft key returns to the menu, while the
 * right soft key twice, through state -8, stops the screen and destroys the MIDlet.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The start with music off, then the exit screens.
 */
public class ExitTest extends Phone {

    @Test
    public void exitConfirmReturnsOrQuits() throws Exception {
        start();
        toMenu(false);
        assertFalse(Rng.musicEnabled);
        open(6);
        assertEquals(-128, GameScreen.state);
        press(SOFT_LEFT);
        assertEquals(3, GameScreen.state);
        open(6);
        press(SOFT_RIGHT);
        assertEquals(-8, GameScreen.state);
        press(SOFT_RIGHT);
        assertFalse(screen.running);
        assertNull("the MIDlet is destroyed", org.microemu.MIDletBridge.getMIDletContext(GameMidlet.instance));
    }
}
