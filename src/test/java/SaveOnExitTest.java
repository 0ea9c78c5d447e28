/*
 * Checks that the save entry (2) leaves both slots empty before any game, and that after a short
 * walk the exit prompt's left soft key stores slot 0 at level 0, as read after World.resetOptions.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Save with no game in progress, then a game saved on the way out.
 */
public class SaveOnExitTest extends Phone {

    @Test
    public void saveWritesNothingWithoutAGameAndExitSavesOne() throws Exception {
        start();
        toMenu(false);
        open(2);
        open(1);
        assertEquals(-1, World.slotLevels[0]);
        assertEquals(-1, World.slotLevels[1]);
        press(SOFT_RIGHT);
        newGame();
        hold(RIGHT, 3);
        leaveWorld();
        open(6);
        press(SOFT_RIGHT);
        assertEquals(-8, GameScreen.state);
        press(SOFT_LEFT);
        assertFalse(screen.running);
        World.resetOptions();
        assertEquals(0, World.slotLevels[0]);
        assertEquals(0, World.slotIcons[0]);
    }
}
