/*
 * Starts once with music on, then plays the shipped world by key presses, each test starting a new
 * game from the menu and checking the tile, world mode and screen state that result.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The world on the data shipped: the start map (0) joins the forest (1) by a door at its east
 * edge; someone at 6,3 talks and someone at 9,8 gives a monster.
 */
public class WorldTest extends Phone {

    @BeforeClass
    public static void toMenu() throws Exception {
        start();
        toMenu(true);
    }

    /**
     * Since play continues between tests, any state is first brought back to the menu, whether
     * from a fade, the gift screen or the world.
     */
    @Before
    public void onMenu() throws Exception {
        if (GameScreen.state != 3 && GameScreen.state != 15) {
            until(11, 30);
        }
        if (GameScreen.state == 15) {
            press(SOFT_LEFT);
        }
        if (GameScreen.state == 11) {
            press(SELECT);
            leaveWorld();
        }
        assertEquals(3, GameScreen.state);
    }

    @Test
    public void newGameShowsTheStartMapWithItsName() throws Exception {
        open(0);
        assertEquals(4, GameScreen.state);
        final int step = field("loadStep");
        frames(10);
        assertEquals(step + 10, field("loadStep"));
        until(11, 20);
        final World world = GameScreen.world;
        // The world opens in mode 6 with the player at 4,7 on map 0; mode 6 ends on the sixteenth
        // frame, back to walking mode 0.
        assertEquals(6, world.mode);
        assertEquals(4, world("px"));
        assertEquals(7, world("py"));
        assertEquals(0, world("mapId"));
        frames(15);
        assertEquals(6, world.mode);
        frame();
        assertEquals(0, world.mode);
        leaveWorld();
        open(0);
        until(11, 30);
        // A key held in mode 6 keeps it there, and the release alone, with no frame run, ends it.
        screen.keyPressed(DOWN);
        frame();
        assertEquals("a held key keeps the name up", 6, GameScreen.world.mode);
        screen.keyReleased(DOWN);
        assertEquals(0, GameScreen.world.mode);
    }

    @Test
    public void walkingStopsAtBlockedTilesAndPeople() throws Exception {
        newGame();
        // Ten held frames from 4 would pass the wall at 13, so the player stops at 12, and idle
        // frames move nothing.
        hold(RIGHT, 10);
        assertEquals("the wall at 13,7 stops the player", 12, world("px"));
        frames(3);
        assertEquals(12, world("px"));
        hold('4', 3);
        assertEquals(9, world("px"));
        hold(DOWN, 2);
        assertEquals("the one at 9,8 stands in the way", 7, world("py"));
        assertEquals(1, world("facing"));
        hold('8', 1);
        assertEquals(7, world("py"));
    }

    @Test
    public void talkingShowsTheLineAndAKeyClosesIt() throws Exception {
        final World world = newGame();
        // Four steps up reach row 3; of three steps right only one is taken, because the person at
        // 6,3 blocks the way.
        hold(UP, 4);
        hold(RIGHT, 3);
        assertEquals(5, world("px"));
        assertEquals(3, world("py"));
        // SELECT facing them opens mode 2 with menuTable[20][0]; the next key closes it without
        // moving.
        hold(SELECT, 1);
        assertEquals(2, world.mode);
        assertArrayEquals(World.menuTable[20][0], (int[])get(world, "message"));
        press(LEFT);
        assertEquals(0, world.mode);
        assertEquals("the closing key does not walk", 5, world("px"));
    }

    @Test
    public void aGiftJoinsOnceAndShowsItsLines() throws Exception {
        final World world = newGame();
        // DOWN from 9,7 is blocked by the giver at 9,8 but faces them, and SELECT gives a level 5
        // monster of species 0.
        hold(RIGHT, 5);
        hold(DOWN, 1);
        hold(SELECT, 1);
        assertEquals(15, GameScreen.state);
        assertEquals(1, world.partySize);
        assertEquals(0, World.selectedSlot);
        final Pokemon p = world.party[0];
        assertEquals(0, p.speciesId);
        assertEquals(5, p.level);
        assertNotNull(Gfx.pokemonImages[0]);
        // The list shows name and level, stat lines labelled from menuTable[14], then one line per
        // skill named from menuTable[22].
        final int[][] lines = world.cursor.items;
        assertEquals(new String(chars(World.menuTable[21][0])) + " Lv5", new String(chars(lines[0])));
        assertEquals(new String(chars(World.menuTable[14][0])) + " " + StatCalculator.calcAttack(p), new String(chars(lines[1])));
        assertEquals(new String(chars(World.menuTable[14][8])) + " " + StatCalculator.calcMaxHp(p), new String(chars(lines[9])));
        assertEquals(10 + p.skills.length, lines.length);
        assertEquals(new String(chars(World.menuTable[22][p.skills[1]])), new String(chars(lines[11])).split(" ")[0]);
        press(SELECT);
        assertEquals(1, world.cursor.index);
        // Returning to the world in mode 2 releases the monster's image.
        press(SOFT_LEFT);
        assertEquals(11, GameScreen.state);
        assertEquals(2, world.mode);
        assertNull(Gfx.pokemonImages[0]);
        press(SELECT);
        hold(SELECT, 1);
        assertEquals("asking again gives nothing more", 11, GameScreen.state);
        assertEquals(1, world.partySize);
        assertArrayEquals(World.menuTable[20][2], (int[])get(world, "message"));
    }

    private static char[] chars(final int[] codes) {
        final char[] c = new char[codes.length];
        for (int i = 0; i < c.length; ++i) {
            c[i] = (char)codes[i];
        }
        return c;
    }

    @Test
    public void doorsLeadToTheOtherMapAndBack() throws Exception {
        final World world = newGame();
        // Nine steps right along row 6 reach the east-edge door and start the map change (state
        // 12).
        hold(UP, 1);
        hold(RIGHT, 9);
        assertEquals(12, GameScreen.state);
        until(11, 30);
        assertEquals(2, world.mode);
        assertEquals(1, world("mapId"));
        assertEquals(1, world("px"));
        assertEquals(5, world("py"));
        assertArrayEquals(World.menuTable[13][1], (int[])get(world, "message"));
        // npcData follows the map: its first value is 5 in the forest and 6 back on the start map.
        assertEquals(5, world.npcData[0][0]);
        press(SELECT);
        hold(LEFT, 1);
        until(11, 30);
        assertEquals(0, world("mapId"));
        assertEquals(12, world("px"));
        assertEquals(6, world("py"));
        assertEquals(6, world.npcData[0][0]);
    }

    @Test
    public void saveThenContinueRestoresTheGame() throws Exception {
        World world = newGame();
        hold(RIGHT, 5);
        hold(DOWN, 1);
        hold(SELECT, 1);
        press(SOFT_LEFT);
        press(SELECT);
        hold(LEFT, 2);
        leaveWorld();
        // Slot 0 is saved with the gift taken and the player at 7,7; a new game still starts with
        // an empty party.
        World.selectedIndex = 0;
        open(2);
        assertEquals(3, GameScreen.state);
        world = newGame();
        assertEquals(0, world.partySize);
        leaveWorld();
        open(1);
        assertEquals(5, World.slotLevels[0]);
        assertEquals(0, World.slotIcons[0]);
        press(SELECT);
        // Loading (13) restores the tile and party, and the giver gives nothing more.
        assertEquals(13, GameScreen.state);
        until(11, 30);
        world = GameScreen.world;
        assertEquals(6, world.mode);
        assertEquals(7, world("px"));
        assertEquals(7, world("py"));
        assertEquals(1, world.partySize);
        assertEquals(5, world.party[0].level);
        assertEquals(StatCalculator.calcAttack(world.party[0]), ((BattlePokemon)world.party[0]).attack);
        frames(16);
        hold(RIGHT, 2);
        hold(DOWN, 1);
        hold(SELECT, 1);
        assertEquals("what has happened is restored", 11, GameScreen.state);
        assertEquals(1, world.partySize);
    }

    @Test
    public void softLeftReloadsTheSelectedSlotOnlyWhenSaved() throws Exception {
        newGame();
        hold(RIGHT, 2);
        // Slot 1 is empty, so the left soft key stays in the world; once slot 1 is saved at px 6,
        // it is reloaded through state 10.
        World.selectedIndex = 1;
        hold(SOFT_LEFT, 1);
        assertEquals("an empty slot reloads nothing", 11, GameScreen.state);
        leaveWorld();
        open(2);
        final World world = newGame();
        assertEquals(4, world("px"));
        hold(SOFT_LEFT, 1);
        assertEquals(10, GameScreen.state);
        until(11, 30);
        assertEquals(6, world("px"));
    }

    @Test
    public void playTimeGrowsAndShowsInTheSlotList() throws Exception {
        newGame();
        frames(600);
        leaveWorld();
        World.selectedIndex = 1;
        open(2);
        open(1);
        // 1500 play-time units make a minute and 90000, 60 times 1500, an hour, so slot 1 reads
        // one minute and no hours.
        assertEquals(1, World.playTimes[1] / 1500 % 60);
        assertEquals(0, World.playTimes[1] / 90000);
        press(SOFT_RIGHT);
    }
}
