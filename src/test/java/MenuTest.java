/*
 * Starts the game once with music on, then checks the main menu's entries one screen at a time.
 * Every test begins and ends on the menu (state 3), because the screen, its static state and the
 * music carry over between tests.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The start with music on, and the main menu's own screens.
 */
public class MenuTest extends Phone {

    /**
     * The left soft key at the title's state 14 turns music on and plays track 14 in state -7, and
     * the menu then plays GrowthTable.ids[10].
     */
    @BeforeClass
    public static void startWithMusic() throws Exception {
        start();
        until(14, 30);
        press(SOFT_LEFT);
        assertTrue(Rng.musicEnabled);
        assertTrue(playing());
        assertEquals(14, Rng.currentTrack);
        assertEquals(-7, GameScreen.state);
        until(3, 200);
        assertEquals(GrowthTable.ids[10], Rng.currentTrack);
    }

    /**
     * JUnit does not fix test order, so this checks that the previous test left the menu showing.
     */
    @Before
    public void onMenu() {
        assertEquals(3, GameScreen.state);
    }

    @Test
    public void menuWrapsAtBothEnds() throws Exception {
        // Entry 0 gives a known end: LEFT there wraps to 6, the last of seven entries.
        while (menuSelection() != 0) {
            press(LEFT);
        }
        press(LEFT);
        assertEquals(6, menuSelection());
        press(RIGHT);
        assertEquals(0, menuSelection());
        // Digit keys 4 and 6 move the cursor as LEFT and RIGHT do.
        press('4');
        assertEquals(6, menuSelection());
        press('6');
        assertEquals(0, menuSelection());
    }

    @Test
    public void settingsTurnMusicOffAndOn() throws Exception {
        open(3);
        assertEquals(6, GameScreen.state);
        // Selecting the second option turns music off and returns to the menu on the settings
        // entry.
        press(DOWN);
        press(SELECT);
        assertFalse(Rng.musicEnabled);
        assertFalse(playing());
        assertEquals(3, GameScreen.state);
        assertEquals(3, menuSelection());
        // The first SELECT reopens settings on their first option, and the second turns music back
        // on with the menu track.
        press(SELECT);
        press(SELECT);
        assertTrue(Rng.musicEnabled);
        assertTrue(playing());
        assertEquals(GrowthTable.ids[10], Rng.currentTrack);
        press(SELECT);
        press(SOFT_RIGHT);
        assertEquals(3, GameScreen.state);
        assertEquals(3, menuSelection());
        assertTrue(Rng.musicEnabled);
        // after About's third tab the settings still open on their first option
        open(5);
        press(LEFT);
        press(SOFT_RIGHT);
        open(3);
        // About's LEFT left tabIndex at 2, and settings must still open at 0.
        assertEquals(0, field("tabIndex"));
        assertEquals(3, menuSelection());
        press(SELECT);
        assertTrue(Rng.musicEnabled);
    }

    @Test
    public void helpShowsItsLinesAndReturns() throws Exception {
        open(4);
        assertEquals(8, GameScreen.state);
        assertTrue(World.menuTable[19].length > 0);
        // SELECT keeps help open; only the right soft key returns, with the cursor still on help.
        press(SELECT);
        assertEquals(8, GameScreen.state);
        press(SOFT_RIGHT);
        assertEquals(3, GameScreen.state);
        assertEquals(4, menuSelection());
    }

    @Test
    public void aboutChangesTabsAndPages() throws Exception {
        open(5);
        assertEquals(7, GameScreen.state);
        assertEquals(0, field("tabIndex"));
        press(LEFT);
        assertEquals(2, field("tabIndex"));
        press(RIGHT);
        assertEquals(0, field("tabIndex"));
        final int size = World.pageSize[0];
        final int lines = World.pageItems[0].length;
        assertTrue("the first tab spans several pages", lines > size);
        press(DOWN);
        assertEquals(size, World.pageOffset[0]);
        press(UP);
        assertEquals(0, World.pageOffset[0]);
        press(UP);
        // UP from the first page wraps to the last page's start; for example, 10 lines in pages of
        // 4 give (10 - 1) / 4 * 4 = 8.
        assertEquals((lines - 1) / size * size, World.pageOffset[0]);
        // a tab of exactly two pages goes up from its first page to its second
        World.pageItems[1] = new int[8][0];
        World.pageSize[1] = 4;
        // RIGHT moves to the edited tab 1, where 8 lines in pages of 4 allow offsets 0 and 4 only.
        press(RIGHT);
        press(UP);
        assertEquals(4, World.pageOffset[1]);
        press(DOWN);
        assertEquals(0, World.pageOffset[1]);
        press(SOFT_RIGHT);
        assertEquals(3, GameScreen.state);
        assertEquals(5, menuSelection());
    }

    @Test
    public void continueWithNoSaveListsEmptySlots() throws Exception {
        open(1);
        assertEquals(5, GameScreen.state);
        // -1 marks an empty slot, and the record store is in memory, so nothing is saved yet;
        // neither SELECT nor the left soft key leaves the list.
        assertEquals(-1, World.slotLevels[0]);
        assertEquals(-1, World.slotLevels[1]);
        press(SELECT);
        assertEquals(5, GameScreen.state);
        press(DOWN);
        assertEquals(1, World.selectedIndex);
        press(SOFT_LEFT);
        assertEquals(5, GameScreen.state);
        press(SOFT_RIGHT);
        assertEquals(3, GameScreen.state);
        assertEquals(1, menuSelection());
    }

    @Test
    public void hidingStopsAndAKeyAfterThreeFramesResumes() throws Exception {
        Rng.musicEnabled = true;
        screen.hideNotify();
        assertFalse(screen.active);
        assertNull("the loop stops", get(screen, "thread"));
        assertFalse(playing());
        // This frame counts toward the three frames after hiding in which keys are dropped.
        frame();
        press(SELECT);
        assertFalse("a key in the first three frames is dropped", screen.active);
        frames(2);
        press(SELECT);
        assertTrue(screen.active);
        assertTrue(playing());
        assertEquals(3, GameScreen.state);
    }
}
