import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

/**
 * The statics are the menu side: the text rows, the paged tabs and the save slots the menus
 * show. An instance is one game: GameScreen loads it step by step, then hands it frames, keys and
 * painting in state 11.
 */
public class World {
    /**
     * Where the 176x204 menu panels sit on the 240x320 screen.
     */
    public static int menuX = (240 - 176) / 2;
    public static int menuY = (320 - 204) / 2;
    /**
     * Text rows, each entry an array of character codes. Rows 13 place names, 14 the stat
     * labels, 16 the slot list, 17 the music options, 18 the About tabs, 19 the help lines, 20
     * what people say, 21 the species' names and 22 the skills' names.
     */
    public static int[][][] menuTable;
    public static int[][][] pageItems;
    public static int[] pageSize;
    public static int[] pageOffset;
    public static int pageCount;
    /**
     * The save slot, 0 or 1.
     */
    public static byte selectedIndex;
    /**
     * Per slot, refreshed by resetOptions: the level (negative when empty), the play time in
     * units of 40 ms (1500 a minute) and the row-13 name of where it was saved (-1 none).
     */
    public static byte[] slotLevels = new byte[2];
    public static long[] playTimes = new long[2];
    public static byte[] slotIcons = new byte[2];
    public static long worldTicks;
    /**
     * The party member state 15 shows.
     */
    public static int selectedSlot;
    public static int manId;
    public static int npcId;
    private static RecordStore store;
    /**
     * Facing 0 up, 1 down, 2 left, 3 right: the tile step each takes.
     */
    private static final int[] stepX = { 0, 0, -1, 1 };
    private static final int[] stepY = { -1, 1, 0, 0 };

    /**
     * 0 walking, 2 a message, 6 arriving.
     */
    public byte mode;
    public Cursor cursor = new Cursor();
    public Pokemon[] party = new Pokemon[6];
    public int partySize;
    public int viewRows;
    public int viewCols;
    /**
     * True once a game is in progress; saveGame writes nothing before.
     */
    public boolean hasSave;
    public boolean needsFinish;
    public byte[] skillData;
    public byte[] statusData;
    public byte[] eventData;
    public byte[] monsterData;
    public byte[] zidanData;
    /**
     * Where reading starts in eventData and zidanData.
     */
    public int eventBuffer;
    public int bulletBuffer;
    public int emptyBuffer;
    public byte[] mapData;
    /**
     * The people on this map: x, y, event, kind, line and line after the gift.
     */
    public int[][] npcData;
    private byte[] npcFile;
    private Pokemon[] gifts;
    private int[] mapOffsets;
    private int[] palette;
    private int[][] frames;
    private int[][] doors;
    private Move[] skills;
    /**
     * What has happened: one flag per event, set once its gift is given.
     */
    private byte[] flags = new byte[32];
    private int mapId;
    private int mapName;
    private int mapWidth;
    private int mapHeight;
    private int tileStart;
    private int px;
    private int py;
    private int facing;
    private int targetMap;
    private int targetX;
    private int targetY;
    private int[] message;
    private int waitTicks;
    /**
     * Milliseconds played, 100 a frame.
     */
    private long playTime;

    public static void initMenuTable() {
        // /bin/text.txt, UTF-8: one row a line, "row|entry|entry|...".
        final StringBuffer buffer = new StringBuffer();
        try {
            final InputStreamReader in = new InputStreamReader(World.class.getResourceAsStream("/bin/text.txt"), "UTF-8");
            for (int c = in.read(); c != -1; c = in.read()) {
                buffer.append((char)c);
            }
            in.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        final String text = buffer.append('\n').toString();
        final Vector entries = new Vector();
        int start = 0;
        for (int i = 0; i < text.length(); ++i) {
            final char c = text.charAt(i);
            if (c == '|' || c == '\n') {
                entries.addElement(text.substring(start, i).trim());
                start = i + 1;
            }
            if (c == '\n') {
                if (entries.size() > 1) {
                    final int[][] row = menuTable[Integer.parseInt((String)entries.elementAt(0))] = new int[entries.size() - 1][];
                    for (int j = 0; j < row.length; ++j) {
                        row[j] = codes((String)entries.elementAt(j + 1));
                    }
                }
                entries.removeAllElements();
            }
        }
    }

    private static int[] codes(final String s) {
        final int[] codes = new int[s.length()];
        for (int i = 0; i < codes.length; ++i) {
            codes[i] = s.charAt(i);
        }
        return codes;
    }

    private static int[] join(final int[] text, final String tail) {
        final int[] joined = new int[text.length + tail.length()];
        System.arraycopy(text, 0, joined, 0, text.length);
        System.arraycopy(codes(tail), 0, joined, text.length, tail.length());
        return joined;
    }

    public static void initPages(final int tabs) {
        pageItems = new int[tabs][][];
        pageSize = new int[tabs];
        pageOffset = new int[tabs];
    }

    /**
     * Wraps text into lines of at most width pixels and pages of as many lines as height holds,
     * and shows the tab's first page.
     */
    public static void setupMenu(final int[] text, final int width, final int height, final int tab) {
        final Vector lines = new Vector();
        int start = 0;
        int lineWidth = 0;
        for (int i = 0; i < text.length; ++i) {
            final int w = GrowthTable.font.charWidth((char)text[i]);
            if (lineWidth + w > width) {
                lines.addElement(slice(text, start, i));
                start = i;
                lineWidth = 0;
            }
            lineWidth += w;
        }
        lines.addElement(slice(text, start, text.length));
        pageItems[tab] = new int[lines.size()][];
        lines.copyInto(pageItems[tab]);
        pageSize[tab] = height / (GrowthTable.charWidth + 1);
        pageOffset[tab] = 0;
    }

    private static int[] slice(final int[] text, final int from, final int to) {
        final int[] line = new int[to - from];
        System.arraycopy(text, from, line, 0, line.length);
        return line;
    }

    /**
     * Draws the tab's current page inside the w x h box; align, length, offset and color are
     * TextRenderer.drawText's.
     */
    public static void drawItemGrid(final Graphics g, final int x, final int y, final int w, final int h, final int tab, final int align, final int length, final int offset, final int color) {
        g.setClip(x, y, w, h);
        for (int i = 0; i < pageSize[tab] && pageOffset[tab] + i < pageItems[tab].length; ++i) {
            Gfx.textRenderer.drawText(g, pageItems[tab][pageOffset[tab] + i], x, y + i * (GrowthTable.charWidth + 1), align, length, offset, color);
        }
        g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
    }

    /**
     * Fills the panel with color when filled, lines its top and bottom with edge and puts corner
     * in its four corners, mirrored to face each.
     */
    public static void drawPanel(final Graphics g, final int x, final int y, final int w, final int h, final Image corner, final Image edge, final int color, final boolean filled) {
        if (filled) {
            fillBox(g, x, y, w, h, color);
        }
        if (edge != null) {
            for (int i = 0; i < w; i += edge.getWidth()) {
                Gfx.drawImageRegion(g, edge, x + i, y, w - i, edge.getHeight(), 0, 0);
                Gfx.drawImageRegion(g, edge, x + i, y + h - edge.getHeight(), w - i, edge.getHeight(), 0, 0);
            }
        }
        if (corner != null) {
            final int cw = corner.getWidth();
            final int ch = corner.getHeight();
            g.drawRegion(corner, 0, 0, cw, ch, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
            g.drawRegion(corner, 0, 0, cw, ch, Sprite.TRANS_MIRROR, x + w - cw, y, Graphics.TOP | Graphics.LEFT);
            g.drawRegion(corner, 0, 0, cw, ch, Sprite.TRANS_MIRROR_ROT180, x, y + h - ch, Graphics.TOP | Graphics.LEFT);
            g.drawRegion(corner, 0, 0, cw, ch, Sprite.TRANS_ROT180, x + w - cw, y + h - ch, Graphics.TOP | Graphics.LEFT);
        }
    }

    public static void fillBox(final Graphics g, final int x, final int y, final int w, final int h, final int color) {
        g.setColor(color);
        g.fillRoundRect(x, y, w, h, 8, 8);
    }

    public static void drawLevel(final Graphics g, final int level, final int x, final int y) {
        g.setFont(GrowthTable.font);
        g.setColor(16777215);
        g.drawString("Lv" + level, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public static void drawStat(final Graphics g, final int[] text) {
        drawPanel(g, menuX, menuY, 176, 204, Gfx.uiImages[9], Gfx.uiImages[45], 1030064, true);
        Gfx.textRenderer.drawText(g, text, menuX + 88, menuY + 20, 2, -1, 0, 16777215);
    }

    /**
     * Opens the save store, with its two slot records, empty until saved into.
     */
    public static void loadSave() {
        try {
            store = RecordStore.openRecordStore("save", true);
            while (store.getNumRecords() < 2) {
                store.addRecord(null, 0, 0);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Slot i's record, or null when the slot is empty. The record is the map, its place name (a
     * row-13 index), x, y and facing (bytes), the play time in milliseconds (a long), the party
     * count and per member its species and level (bytes), then the event flags.
     */
    private static DataInputStream readSlot(final int i) {
        loadSave();
        try {
            final byte[] data = store.getRecord(i + 1);
            return (data == null || data.length == 0) ? null : new DataInputStream(new ByteArrayInputStream(data));
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Refreshes slotLevels, playTimes and slotIcons from the saved slots. A slot's level is its
     * first party member's, 0 with none.
     */
    public static void resetOptions() {
        for (int i = 0; i < 2; ++i) {
            final DataInputStream in = readSlot(i);
            slotLevels[i] = -1;
            slotIcons[i] = -1;
            if (in == null) {
                continue;
            }
            try {
                in.readByte();
                slotIcons[i] = in.readByte();
                in.skip(3);
                playTimes[i] = in.readLong() / 40;
                slotLevels[i] = 0;
                if (in.readByte() > 0) {
                    in.readByte();
                    slotLevels[i] = in.readByte();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public byte[] readBinary(final String path) {
        try {
            final InputStream in = this.getClass().getResourceAsStream(path);
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[256];
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void loadSkills() {
        // /bin/skill.bin: the number of skills, then per skill its power, type bonus, bonus base
        // and bonus factor (bytes). Skill i's name is row 22's entry i.
        this.skills = new Move[this.skillData[0]];
        for (int i = 0; i < this.skills.length; ++i) {
            final Move m = this.skills[i] = new Move();
            m.power = this.skillData[1 + i * 4];
            m.typeBonus = this.skillData[2 + i * 4];
            m.bonusBase = this.skillData[3 + i * 4];
            m.bonusFactor = this.skillData[4 + i * 4];
        }
    }

    public void loadPalette() {
        // /bin/palette.bin: the number of tile kinds, then the red, green and blue each is
        // filled with.
        final byte[] data = this.readBinary("/bin/palette.bin");
        this.palette = new int[data[0]];
        for (int i = 0; i < this.palette.length; ++i) {
            this.palette[i] = (data[1 + i * 3] & 255) << 16 | (data[2 + i * 3] & 255) << 8 | data[3 + i * 3] & 255;
        }
    }

    public void loadStatus() {
        // /bin/status.bin is where a new game starts: the map, x, y and facing. initNewMap and
        // initNewPlayer read statusData as it is.
    }

    public void loadMap() {
        // /bin/map.bin holds every map: the map count, the number of tile kinds and per kind 1
        // if it can be walked on, else 0; then per map its width, height, place name (a row-13
        // index), track, people (/man/N.npc) and its tile kinds row by row, then the door count
        // and per door its x, y, target map, target x and target y.
        this.mapData = this.readBinary("/bin/map.bin");
        this.mapOffsets = new int[this.mapData[0]];
        int at = 2 + this.mapData[1];
        for (int i = 0; i < this.mapOffsets.length; ++i) {
            this.mapOffsets[i] = at;
            at += 5 + this.mapData[at] * this.mapData[at + 1];
            at += 1 + 5 * this.mapData[at];
        }
    }

    /**
     * Makes map id the current map: its size, name, track and people file.
     */
    private void enterMap(final int id) {
        final int at = this.mapOffsets[id];
        this.mapId = id;
        this.mapWidth = this.mapData[at];
        this.mapHeight = this.mapData[at + 1];
        this.mapName = this.mapData[at + 2];
        Rng.currentTrack = this.mapData[at + 3];
        World.npcId = this.mapData[at + 4];
        this.tileStart = at + 5;
        this.message = World.menuTable[13][this.mapName];
    }

    public void loadTiles() {
        ImageCache.get("/w/0.png");
    }

    public void unloadMap() {
        ImageCache.drop("/w/0.png");
    }

    public void initNewMap() {
        this.enterMap(this.statusData[0]);
        Rng.playSound(Rng.currentTrack, -1);
    }

    public void initNewPlayer() {
        this.px = this.statusData[1];
        this.py = this.statusData[2];
        this.facing = this.statusData[3];
    }

    /**
     * Starts a new game's record: nothing has happened and no time is played.
     */
    public void resetSave() {
        this.flags = new byte[32];
        this.playTime = 0L;
    }

    /**
     * Restores slot i: map, spot, party (species and level, built by loadAll), play time, what
     * has happened and the map's track.
     */
    public void loadSlot(final int i) {
        final DataInputStream in = readSlot(i);
        if (in == null) {
            return;
        }
        try {
            final int map = in.readByte();
            in.readByte();
            this.px = in.readByte();
            this.py = in.readByte();
            this.facing = in.readByte();
            this.playTime = in.readLong();
            this.partySize = in.readByte();
            this.party = new Pokemon[6];
            for (int j = 0; j < this.partySize; ++j) {
                this.party[j] = new Pokemon();
                this.party[j].speciesId = in.readByte();
                this.party[j].level = in.readByte();
            }
            in.readFully(this.flags);
            this.enterMap(map);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the game in progress into slot selectedIndex; with none it writes nothing.
     */
    public void saveGame() {
        if (!this.hasSave) {
            return;
        }
        try {
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            final DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(this.mapId);
            out.writeByte(this.mapName);
            out.writeByte(this.px);
            out.writeByte(this.py);
            out.writeByte(this.facing);
            out.writeLong(this.playTime);
            out.writeByte(this.partySize);
            for (int i = 0; i < this.partySize; ++i) {
                out.writeByte(this.party[i].speciesId);
                out.writeByte(this.party[i].level);
            }
            out.write(this.flags);
            loadSave();
            store.setRecord(World.selectedIndex + 1, bytes.toByteArray(), 0, bytes.size());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadFrames(final String path) {
        // /man/N.ff: per facing (up, down, left, right) the x, y, width and height of its frame
        // in /man/N.png.
        final byte[] data = this.readBinary(path);
        this.frames = new int[4][4];
        for (int i = 0; i < 16; ++i) {
            this.frames[i / 4][i % 4] = data[i];
        }
    }

    public void loadNpc(final String path) {
        // /man/N.npc: the number of people, then per person x, y and event. /bin/eventNPC.bin,
        // from eventBuffer: the number of events, then per event its kind (0 talks, 1 gives a
        // monster), line and line after the gift (row-20 indices), and the species and level it
        // gives.
        this.npcFile = this.readBinary(path);
        this.npcData = new int[this.npcFile[0]][];
        this.gifts = new Pokemon[this.npcData.length];
        for (int i = 0; i < this.npcData.length; ++i) {
            final int event = this.npcFile[3 + i * 3];
            final int at = this.eventBuffer + 1 + event * 5;
            this.npcData[i] = new int[] { this.npcFile[1 + i * 3], this.npcFile[2 + i * 3], event, this.eventData[at], this.eventData[at + 1], this.eventData[at + 2] };
            if (this.eventData[at] == 1) {
                this.gifts[i] = this.newMonster(this.eventData[at + 3], this.eventData[at + 4]);
            }
        }
    }

    public void clearNpcData() {
        this.npcFile = null;
    }

    /**
     * Builds the party from monsterData: loadSlot restores only each member's species and
     * level.
     */
    public void loadAll() {
        for (int i = 0; i < this.partySize; ++i) {
            this.party[i] = this.newMonster(this.party[i].speciesId, this.party[i].level);
        }
    }

    /**
     * A monster of the species at its own level, grown level by level to the given one.
     */
    private Pokemon newMonster(final int species, final int level) {
        // /bin/monster.bin: the number of species, then per species its base attack, defense,
        // spAttack and spDefense, accuracy, evasion, speed, crit rate, max HP, level and skill
        // count, then that many skills (indices into /bin/skill.bin). Species i's name is row
        // 21's entry i.
        int at = 1;
        for (int i = 0; i < species; ++i) {
            at += 11 + this.monsterData[at + 10];
        }
        final byte[] d = this.monsterData;
        final BattlePokemon p = new BattlePokemon();
        p.speciesId = species;
        p.baseAttack = d[at];
        p.baseDefense = d[at + 1];
        p.baseSpAttack = d[at + 2];
        p.baseSpDefense = d[at + 3];
        p.accuracy = p.baseAccuracy = d[at + 4];
        p.evasion = p.baseEvasion = d[at + 5];
        p.speed = d[at + 6];
        p.critRate = d[at + 7];
        p.maxHp = d[at + 8] & 255;
        p.levelIndex = d[at + 9] - 1;
        p.skills = new int[d[at + 10]];
        for (int i = 0; i < p.skills.length; ++i) {
            p.skills[i] = d[at + 11 + i];
        }
        p.attack = StatCalculator.calcAttack(p);
        p.defense = StatCalculator.calcDefense(p);
        p.spAttack = StatCalculator.calcSpAttack(p);
        p.spDefense = StatCalculator.calcSpDefense(p);
        while (p.levelIndex < level - 1) {
            ++p.levelIndex;
            StatCalculator.updateStats(p);
        }
        p.level = p.levelIndex + 1;
        return p;
    }

    public void loadBullets() {
        // Bullets fly only in battles, which this world has none of: zidanData keeps the table.
    }

    public void loadSprites() {
        ImageCache.get("/man/" + World.manId + ".png");
        ImageCache.get("/man/p.png");
    }

    public void unloadSprites() {
        ImageCache.drop("/man/" + World.manId + ".png");
        ImageCache.drop("/man/p.png");
    }

    public void loadSounds() {
        // Tracks are read as they start to play.
    }

    public void unloadMenus() {
        this.cursor.reset();
    }

    public void unloadItems() {
        this.gifts = null;
    }

    /**
     * Reads this map's doors.
     */
    public void prepareEvents() {
        int at = this.tileStart + this.mapWidth * this.mapHeight;
        this.doors = new int[this.mapData[at]][5];
        for (int i = 0; i < this.doors.length * 5; ++i) {
            this.doors[i / 5][i % 5] = this.mapData[++at];
        }
    }

    public void unloadEvents() {
        this.doors = null;
    }

    /**
     * One frame of play time.
     */
    public void tick() {
        this.playTime += 100L;
    }

    public void tickAnimations() {
        // Nothing in this world is animated.
    }

    public void flushAnimations() {
        // Nothing in this world is animated.
    }

    /**
     * The arrival shows the place name for a while from here.
     */
    public void finishLoad() {
        this.waitTicks = 0;
    }

    /**
     * Moves to the door's map and spot.
     */
    public void loadStageData() {
        this.enterMap(this.targetMap);
        this.px = this.targetX;
        this.py = this.targetY;
        Rng.playSound(Rng.currentTrack, -1);
    }

    /**
     * The mode changes; modes hold no resources, so freeResources and loadResources have none
     * to free or load.
     */
    public void enterMode(final byte oldMode, final boolean freeResources, final byte newMode, final boolean loadResources) {
        this.mode = newMode;
    }

    /**
     * Runs what waits on the player's tile, whatever the key: a door starts state 12 to its
     * map. Says whether something ran.
     */
    public boolean consumeKey(final int key) {
        for (int i = 0; i < this.doors.length; ++i) {
            if (this.doors[i][0] == this.px && this.doors[i][1] == this.py) {
                this.targetMap = this.doors[i][2];
                this.targetX = this.doors[i][3];
                this.targetY = this.doors[i][4];
                World.npcId = this.mapData[this.mapOffsets[this.targetMap] + 4];
                GameScreen.instance.setState(GameScreen.state, (byte)12, false, true);
                return true;
            }
        }
        return false;
    }

    /**
     * Takes the held key every frame in modes 0 and 6 (-100 when it is released) and each key
     * press in mode 2.
     */
    public void handleInput(final int action, final int key) {
        if (this.mode == 2) {
            this.enterMode(this.mode, false, (byte)0, false);
            return;
        }
        if (this.mode == 6) {
            if (key == -100) {
                this.enterMode(this.mode, false, (byte)0, false);
            }
            return;
        }
        switch (action) {
            case -1:
            case -2:
            case -3:
            case -4: {
                this.facing = -1 - action;
                final int x = this.px + stepX[this.facing];
                final int y = this.py + stepY[this.facing];
                if (this.isOpen(x, y)) {
                    this.px = x;
                    this.py = y;
                    this.consumeKey(action);
                }
                break;
            }
            case -5: {
                this.talk();
                break;
            }
            case -6: {
                if (readSlot(World.selectedIndex) != null) {
                    GameScreen.instance.setState(GameScreen.state, (byte)10, false, true);
                }
                break;
            }
            case -7: {
                GameScreen.instance.setState(GameScreen.state, (byte)16, true, true);
                break;
            }
        }
    }

    private int tileAt(final int x, final int y) {
        if (x < 0 || y < 0 || x >= this.mapWidth || y >= this.mapHeight) {
            return -1;
        }
        return this.mapData[this.tileStart + y * this.mapWidth + x];
    }

    private int personAt(final int x, final int y) {
        for (int i = 0; i < this.npcData.length; ++i) {
            if (this.npcData[i][0] == x && this.npcData[i][1] == y) {
                return i;
            }
        }
        return -1;
    }

    private boolean isOpen(final int x, final int y) {
        final int kind = this.tileAt(x, y);
        return kind >= 0 && this.mapData[2 + kind] == 1 && this.personAt(x, y) < 0;
    }

    /**
     * Talks to the one faced: their line, or once, the monster they give.
     */
    private void talk() {
        final int i = this.personAt(this.px + stepX[this.facing], this.py + stepY[this.facing]);
        if (i < 0) {
            return;
        }
        final int[] person = this.npcData[i];
        this.message = World.menuTable[20][this.flags[person[2]] == 0 ? person[4] : person[5]];
        if (person[3] == 1 && this.flags[person[2]] == 0 && this.partySize < this.party.length) {
            this.flags[person[2]] = 1;
            final Pokemon p = this.party[World.selectedSlot = this.partySize++] = this.gifts[i];
            this.cursor.items = new int[10 + p.skills.length][];
            this.cursor.items[0] = join(World.menuTable[21][p.speciesId], " Lv" + p.level);
            final int[] stats = { StatCalculator.calcAttack(p), StatCalculator.calcDefense(p), StatCalculator.calcSpAttack(p), StatCalculator.calcSpDefense(p), StatCalculator.calcAccuracy(p), StatCalculator.calcEvasion(p), StatCalculator.calcSpeed(p), StatCalculator.calcCritRate(p), StatCalculator.calcMaxHp(p) };
            for (int j = 0; j < stats.length; ++j) {
                this.cursor.items[1 + j] = join(World.menuTable[14][j], " " + stats[j]);
            }
            for (int j = 0; j < p.skills.length; ++j) {
                this.cursor.items[10 + j] = join(World.menuTable[22][p.skills[j]], " " + this.skills[p.skills[j]].power);
            }
            GameScreen.instance.setState(GameScreen.state, (byte)15, false, true);
            return;
        }
        this.enterMode(this.mode, false, (byte)2, false);
    }

    public void updateWorld() {
        this.tick();
        if (this.mode == 6 && ++this.waitTicks > 15) {
            this.enterMode(this.mode, false, (byte)0, false);
        }
    }

    public void renderWorld(final Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        final Image tiles = ImageCache.get("/w/0.png");
        for (int r = 0; r < this.viewRows; ++r) {
            for (int c = 0; c < this.viewCols; ++c) {
                final int x = this.px - this.viewCols / 2 + c;
                final int y = this.py - this.viewRows / 2 + r;
                final int kind = this.tileAt(x, y);
                if (kind >= 0) {
                    Gfx.drawRect(g, this.palette[kind], this.screenX(x), this.screenY(y), 16, 16, 0);
                    Gfx.drawImageRegion(g, tiles, this.screenX(x), this.screenY(y), 16, 16, kind * 16, 0);
                }
            }
        }
        final Image people = ImageCache.get("/man/p.png");
        for (int i = 0; i < this.npcData.length; ++i) {
            Gfx.drawImageRegion(g, people, this.screenX(this.npcData[i][0]), this.screenY(this.npcData[i][1]), 16, 16, 0, 0);
        }
        final int[] frame = this.frames[this.facing];
        Gfx.drawImageRegion(g, ImageCache.get("/man/" + World.manId + ".png"), this.screenX(this.px), this.screenY(this.py), frame[2], frame[3], frame[0], frame[1]);
        if (this.mode == 6) {
            fillBox(g, 40, 8, 160, 24, 27046);
            Gfx.textRenderer.drawText(g, World.menuTable[13][this.mapName], 120, 14, 2, -1, 0, 16777215);
        }
        else if (this.mode == 2) {
            fillBox(g, 8, 256, 224, 56, 27046);
            Gfx.textRenderer.drawText(g, this.message, 16, 264, 0, -1, 0, 16777215);
        }
    }

    private int screenX(final int x) {
        return (x - this.px) * 16 + (GameScreen.screenWidth - 16) / 2;
    }

    private int screenY(final int y) {
        return (y - this.py) * 16 + (GameScreen.screenHeight - 16) / 2;
    }

    /**
     * State 15: the party member's picture and the current line of its lines.
     */
    public void renderOverlay(final Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        g.drawImage(Gfx.pokemonImages[this.party[World.selectedSlot].speciesId], GameScreen.screenWidth / 2, 40, Graphics.HCENTER | Graphics.TOP);
        fillBox(g, 8, 256, 224, 56, 27046);
        Gfx.textRenderer.drawText(g, this.cursor.items[this.cursor.index], 16, 264, 0, -1, 0, 16777215);
        Gfx.textRenderer.drawText(g, codes((this.cursor.index + 1) + "/" + this.cursor.items.length), 224, 290, 1, -1, 0, 16777215);
    }
}
