/*
 * Runs the game as a state machine on a Nokia full-screen canvas. One thread repaints about every
 * 100 ms and then advances the current state through updateState. Key events go through
 * keyPressed, translateKey and handleKey to the handler for the current state. In this class every
 * state change goes through setState: it frees the images of the state being left, loads those of
 * the new one, and only then stores the new value in the static field that renderScene,
 * updateState and handleKey switch on. Heavy loading is split into numbered steps, one per frame,
 * counted by loadStep up to 20 and shown as a progress bar.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class GameScreen extends FullCanvas implements Runnable {
    /**
     * Screen state that renderScene, updateState and handleKey all switch on. In this class only
     * setState assigns it. Among the negative values, -6 is the title, -7 the intro, -8 the exit
     * screen and -128 the exit confirm. 2, 4, 10, 12 and 13 are the stepped loading states.
     */
    public static byte state;
    /**
     * The loop thread. run keeps going only while this field still refers to the thread running
     * it, so stopThread ends the loop by clearing the field and a later startThread begins a new
     * one.
     */
    private Thread thread;
    public boolean running;
    /**
     * Counts loop passes. hideNotify sets it back to 0 so that keyPressed ignores keys for the
     * first 3 frames after the screen returns.
     */
    public static int frameCount;
    /**
     * False from hideNotify until a key resumes the game. While it is false, paint shows the
     * resume prompt and run skips updateState.
     */
    public boolean active;
    public static int screenWidth;
    public static int screenHeight;
    private int loadStep;
    private int menuSelection;
    private int tabIndex;
    private Image logoImage;
    private Image[] images;
    /**
     * Number of the logo image last loaded. State 1 starts from /logo/5.png, so updateState moves
     * on to 6, 7 and so on.
     */
    private int logoIndex = 5;
    public static World world;
    public static GameScreen instance;
    /**
     * Full-screen ARGB buffer of screenWidth × screenHeight entries (76,800 at 240 × 320). It
     * exists only while in state 16, where it is blended over the menu to fade it in.
     */
    public int[] pixels;
    /**
     * Ten black ARGB values whose alpha falls from fully opaque (0xFF000000) to fully transparent
     * (0). fadeStep indexes it, so step 0 hides the menu completely and step 9 lets it show
     * through fully.
     */
    public int[] fadeAlphas = { -16777216, -285212672, -872415232, -1308622848, -1728053248, 2130706432, 1711276032, 1275068416, 855638016, 0 };
    /**
     * Frame counter shared by states 1, -6, -7 and 16. Each of these sets it back to 0 as it moves
     * on, so the next of them starts counting from 0.
     */
    public int fadeStep;
    /**
     * Counts the frames the intro holds on its last row. At 51 the intro moves on to loading state
     * 2.
     */
    public int fadeTimer;
    public int animCounter;
    public int frameTick;
    /**
     * Set to 1 once a menu state has ticked or a menu key has been handled. renderMenu draws
     * the highlighted entry strip only while it is 1, and entering state 3 clears it.
     */
    public int dirty;
    static boolean sizeToggle;
    long lastTime;
    /**
     * -100 means no held key. In world modes 0, 6 and 45, handleKey stores the pressed key here
     * instead of handling it. run then replays it to world.handleInput on every frame until
     * keyReleased or hideNotify puts -100 back.
     */
    int pendingAction = -100;
    int pendingKey = -100;
    /**
     * Holds the argument of the latest translateKey call. handleKey calls translateKey again on an
     * already translated code, so after a key press this holds the translated value.
     */
    public int lastKeyCode;
    
    long frameTime = 0;
    public static int baseScale = 40;
    public static int introRow = 0;
    int[] bandXOffsets = new int[] { 35, 88, 140 };
    /**
     * Centre x of the three intro lanes. renderIntro draws lane i at laneXPositions[i] unless the
     * image index moves it to another lane.
     */
    int[] laneXPositions = new int[] { 48, 119, 191 };
    int[] cellXOffsets = new int[] { 51, 103, 156 };
    int[] panelXPositions = new int[] { 89, 160, 229 };
    int[] wideXPositions = new int[] { 74, 181, 286 };
    /**
     * Vertical offsets for intro images, added by renderIntro to a base of 134 (100 plus introY
     * 34).
     */
    int[] waveOffsets = new int[] { 16, 14, 5, 1, -3, -2, 2 };
    int[] altOffsets = new int[] { 16, 12, 2, -8, -12 };
    /**
     * For image index 8 in introTable these values are compared, not added. Each one selects which
     * image and position renderIntro uses, and spriteOffsets[3] draws nothing in that lane.
     */
    int[] spriteOffsets = new int[] { 18, 15, -2, 0 };
    /**
     * Vertical distance between the two save slots in renderSlotList. Slot 1 sits 72 pixels below
     * slot 0.
     */
    int menuSpacing = 72; 
    /**
     * One row per intro frame, 34 rows in all. renderIntro reads entries 0, 2 and 4 as the image
     * index for lanes 0 to 2. -1 leaves the lane empty, 6 and 7 move the image to lanes 0 and 2,
     * and 8 picks an image by the entry that follows it. Entries 1, 3 and 5 are each lane's
     * vertical offset. For example, row 3 draws images[5] in lane 0 at (48, 16 + 134 = 150).
     */
    public int[][] introTable = new int[][] {
    	{ 5, waveOffsets[6], 3, waveOffsets[6], 4, waveOffsets[6], 500 },
        { 5, waveOffsets[2], 3, waveOffsets[2], 4, waveOffsets[2], baseScale },
        { 5, waveOffsets[1], 3, waveOffsets[1], 4, waveOffsets[1], baseScale },
        { 5, waveOffsets[0], 3, waveOffsets[0], 4, waveOffsets[0], baseScale, 5 },
        { -1, spriteOffsets[0], -1, spriteOffsets[0], -1, spriteOffsets[0], baseScale },
        { -1, spriteOffsets[0], 8, spriteOffsets[0], -1, spriteOffsets[0], baseScale },
        { -1, spriteOffsets[0], 8, spriteOffsets[1], -1, spriteOffsets[0], baseScale },
        { -1, spriteOffsets[0], 8, spriteOffsets[2], -1, spriteOffsets[0], baseScale },
        { -1, spriteOffsets[0], 8, spriteOffsets[3], -1, spriteOffsets[0], baseScale },
        { -1, spriteOffsets[0], 8, spriteOffsets[0], -1, spriteOffsets[0], baseScale },
        { -1, spriteOffsets[0], 8, spriteOffsets[1], 8, spriteOffsets[0], baseScale, 4 },
        { -1, spriteOffsets[0], 8, spriteOffsets[2], 8, spriteOffsets[1], baseScale },
        { 8, spriteOffsets[0], 8, spriteOffsets[3], 8, spriteOffsets[2], baseScale },
        { 8, spriteOffsets[1], 8, spriteOffsets[0], 8, spriteOffsets[3], baseScale },
        { 8, spriteOffsets[2], 8, spriteOffsets[1], 8, spriteOffsets[0], baseScale },
        { 8, spriteOffsets[3], 8, spriteOffsets[2], 8, spriteOffsets[1], baseScale },
        { 8, spriteOffsets[0], 8, spriteOffsets[3], 8, spriteOffsets[2], baseScale },
        { 8, spriteOffsets[1], 8, spriteOffsets[0], 8, spriteOffsets[3], baseScale },
        { 8, spriteOffsets[2], 5, waveOffsets[0], 8, spriteOffsets[0], baseScale },
        { 8, spriteOffsets[3], 5, waveOffsets[1], 8, spriteOffsets[1], baseScale },
        { 8, spriteOffsets[0], 5, waveOffsets[2], 8, spriteOffsets[2], baseScale },
        { 8, spriteOffsets[1], 5, waveOffsets[3], 8, spriteOffsets[3], baseScale },
        { 8, spriteOffsets[2], 5, waveOffsets[4], 8, spriteOffsets[0], baseScale },
        { 8, spriteOffsets[3], 5, waveOffsets[5], 8, spriteOffsets[1], baseScale },
        { 6, waveOffsets[0], 5, waveOffsets[6], 8, spriteOffsets[2], baseScale },
        { 6, waveOffsets[1], 5, waveOffsets[6], 8, spriteOffsets[3], baseScale },
        { 6, waveOffsets[2], 5, waveOffsets[6], 8, spriteOffsets[0], baseScale },
        { 6, waveOffsets[3], 5, waveOffsets[6], 8, spriteOffsets[1], baseScale },
        { 6, waveOffsets[4], 5, waveOffsets[6], 8, spriteOffsets[2], baseScale },
        { 6, waveOffsets[5], 5, waveOffsets[6], 8, spriteOffsets[3], baseScale },
        { 7, waveOffsets[0], 5, waveOffsets[6], 6, waveOffsets[6], baseScale },
        { 7, waveOffsets[1], 5, waveOffsets[6], 6, waveOffsets[6], baseScale },
        { 7, waveOffsets[2], 5, waveOffsets[6], 6, waveOffsets[6], baseScale },
        { 7, waveOffsets[6], 5, waveOffsets[6], 6, waveOffsets[6], 1000 } };
    /**
     * Size of the soft-key label images drawn in the bottom-left and bottom-right corners of the
     * exit screens.
     */
    int softKeyWidth = 49;
    int softKeyHeight = 22;

    /**
     * Fixes the screen at 240 × 320 before anything reads it and reads the tables in loadData. The
     * image arrays are allocated before setState, because setState loads images 0, 11 and 12 for
     * the title (-6). The old state passed is -1, which matches no free case, so nothing is
     * released. The loop thread is not started here; showNotify starts it.
     */
    public GameScreen() {
        GameScreen.instance = this;
        GameScreen.screenWidth = 240;
        GameScreen.screenHeight = 320;
        loadData();
        world = new World();
        images = new Image[17];
        Gfx.backgrounds = new Image[3];
        Gfx.uiImages = new Image[60];
        Gfx.loadingImages = new Image[2];
        setState((byte)-1, (byte)-6, false, true);
        running = true;
        active = true;
    }
    
    /**
     * Only flips sizeToggle on each change. screenWidth and screenHeight keep their constructor
     * values, so layout does not follow the new size.
     */
    protected void sizeChanged(int width, int height) {
    	sizeToggle = !sizeToggle;
    	
    	super.sizeChanged(width, height);
    	}

    
    /**
     * Synchronized on the same object as setState, so a repaint cannot draw while a state change
     * is swapping images. While inactive it draws only a 30-pixel black band with the resume
     * prompt across the middle and leaves the rest of the screen as it was.
     */
    protected synchronized void paint(Graphics g) {
    	
    	if(active == false ){	
			g.setClip(0,0, GameScreen.screenWidth, GameScreen.screenHeight);
    		g.setColor(0);
    		g.fillRect(0, screenHeight/2 - 15, screenWidth, 30);
    		g.setColor(0xffffff);
    		g.drawString("按任意键返回", screenWidth/2 , screenHeight/2 - 10, Graphics.TOP | Graphics.HCENTER);
    	}
    	else
    	{
    		renderScene(g);
    	}
    }

    /**
     * States 5 to 8 draw the main menu first and then their own panel over it. They rely on the
     * menu images loaded for state 3, which stay loaded because the main menu enters these states
     * with no free and no load.
     */
    public void renderScene(final Graphics g) {
        g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        switch (GameScreen.state) {
            case -7: {
                renderIntro(g);
                break;
            }
            case -6: {
                renderTitle(g);
                break;
            }
            case -8: {
                // Exit screen: a centred image and two soft-key labels, all loaded by setState
                // when entering -8.
                Gfx.drawRect(g, 0, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight, 0);
                Gfx.drawImageRegion(g, this.images[2], GameScreen.screenWidth / 2 - this.images[2].getWidth() / 2, (GameScreen.screenHeight - this.images[2].getHeight()) / 2, this.images[2].getWidth(), this.images[2].getHeight(), 0, 0);
                Gfx.drawImageRegion(g, this.images[15], 0, GameScreen.screenHeight - this.softKeyHeight, this.softKeyWidth, this.softKeyHeight, 0, 0);
                Gfx.drawImageRegion(g, this.images[16], GameScreen.screenWidth - this.softKeyWidth, GameScreen.screenHeight - this.softKeyHeight, this.softKeyWidth, this.softKeyHeight, 0, 0);
                break;
            }
            case -128: {
                renderExitConfirm(g);
                break;
            }
            case 1: {
                // Centres the current logo. updateState replaces logoImage every 51 frames.
                this.renderLogo(g, (GameScreen.screenWidth - this.logoImage.getWidth()) / 2, (GameScreen.screenHeight - this.logoImage.getHeight()) / 2);
                break;
            }
            // The stepped loading states all show the progress bar, whose width follows loadStep.
            case 2:
            case 4:
            case 10:
            case 12:
            case 13: {
                renderProgressBar(g);
                break;
            }
            case 11: {
                world.renderWorld(g);
                break;
            }
            case 3: {
                renderMenu(g);
                break;
            }
            case 15: {
                world.renderOverlay(g);
                break;
            }
            case 16: {
                renderMenuFade(g);
                break;
            }
            case 5: {
                renderMenu(g);
                renderSlotList(g, World.menuX, World.menuY);
                break;
            }
            case 6: {
                renderMenu(g);
                // (320 - 110) / 2 = 105 centres the 110-pixel panel vertically.
                renderSelectMenu(g, World.menuX, (GameScreen.screenHeight - 110) / 2, 176, 110);
                break;
            }
            case 7: {
                renderMenu(g);
                renderAbout(g, World.menuX, World.menuY);
                break;
            }
            case 8: {
                renderMenu(g);
                renderHelp(g, World.menuX, World.menuY);
                break;
            }
            case 9: {
                renderMenu(g);
                World.drawStat(g, World.menuTable[9][75]);
                break;
            }
            // Music prompt. It draws the title images loaded for state -6, which are still loaded
            // because leaving -6 frees nothing.
            case 14: {
                g.setColor(0);
                g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                this.renderBottomPanel(g);
                break;
            }
        }
    }

    /**
     * Draws the title, then images[12] at full size, flush with the bottom edge.
     */
    public void renderBottomPanel(final Graphics g) {
        renderTitle(g);
        Gfx.drawImageRegion(g, this.images[12], 0, GameScreen.screenHeight - this.images[12].getHeight(), this.images[12].getWidth(), this.images[12].getHeight(), 0, 0);
    }

    
    /**
     * Draws each string of menuTable[19] centred on the screen, 16 pixels apart, starting 64
     * pixels below the panel top.
     */
    private void renderHelp(Graphics g, int x, int y) {
        World.drawPanel(g, x, y, 176, 204, Gfx.uiImages[9], Gfx.uiImages[45], 1030064, true);
        for (int i = 0; i < World.menuTable[19].length; ++i) {
            Gfx.textRenderer.drawText(g, World.menuTable[19][i], GameScreen.screenWidth / 2, y + 64 + 16 * i, 2, -1, 0, 0);
        }
    }

    /**
     * Shows one of three tabs: its title from the even entry menuTable[18][tabIndex × 2], its item
     * grid, and a scroll hint when the tab has more items than one page holds. Left and right
     * arrows sit beside the value drawWord draws from tabIndex + 1.
     */
    private void renderAbout(Graphics g, int x, int y) {
        World.drawPanel(g, x, y, 176, 204, Gfx.uiImages[9], Gfx.uiImages[45], 1030064, true);
        World.fillBox(g, x + 39, y + 2, 98, 24, 27046);
        Gfx.textRenderer.drawText(g, World.menuTable[18][this.tabIndex * 2], x + 88, y + 2 + 4 + 2, 2, -1, 0, 16777215);
        Gfx.drawTiled(g, Gfx.uiImages[13], 1, x + 45, y + 6, 86, 12);
        World.drawItemGrid(g, x + 12, y + 45, 152, 130, this.tabIndex, 0, -1, 0, 0);
        if (World.pageSize[this.tabIndex] < World.pageItems[this.tabIndex].length) {
            Gfx.drawTiled(g, Gfx.uiImages[13], 3, x + 88 - 7, y + 30, 158, 48);
        }
        Gfx.drawWord(g, x + 88 - 5, y + 204 - 15, Gfx.uiImages[10], Gfx.uiImages[16], 2, -1, 3, this.tabIndex + 1, 3);
        g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        // Turned by TRANS_ROT180, the same arrow image points the other way on the left.
        g.drawRegion(Gfx.uiImages[1], 0, 0, 11, 11, Sprite.TRANS_ROT180, x + 88 - 27, y + 204 - 15, 0);
        g.drawRegion(Gfx.uiImages[1], 0, 0, 11, 11, Sprite.TRANS_NONE, x + 88 + 17, y + 204 - 15, 0);
    }

    /**
     * Two entries 35 pixels apart. The one at tabIndex gets the highlight fill and a marker.
     * handleSettingsInput reads tabIndex 0 as music on and 1 as music off.
     */
    private void renderSelectMenu(Graphics g, int x, int y, int w, int h) {
        World.drawPanel(g, x, y, w, h, Gfx.uiImages[9], Gfx.uiImages[45], 1030064, true);
        for (int i = 0; i < 2; ++i) {
            if (i == this.tabIndex) {
                World.fillBox(g, x + 28, y + 27 + 35 * i, 120, 22, 1882880);
                Gfx.drawTiled(g, Gfx.uiImages[20], 0, x + 40, y + 32 + 35 * i, 0, 4);
            }
            else {
                World.fillBox(g, x + 28, y + 27 + 35 * i, 120, 22, 27046);
            }
            Gfx.textRenderer.drawText(g, World.menuTable[17][i], x + 88, y + 27 + 3 + 2 + 35 * i, 2, -1, 0, 16777215);
        }
    }

    /**
     * Two slots, menuSpacing pixels apart. A negative level marks an empty slot, and a slotIcons
     * value of -1 leaves out the name line.
     */
    private void renderSlotList(Graphics g, int x, int y) {
        World.drawPanel(g, x, y, 176, 204, Gfx.uiImages[9], Gfx.uiImages[45], 1030064, true);
        World.fillBox(g, x + 39, y + 10, 98, 24, 27046);
        Gfx.textRenderer.drawText(g, World.menuTable[16][7], x + 88, y + 10 + 4 + 2, 2, -1, 0, 16777215);
        for (int i = 0; i < 2; ++i) {
            // The selected slot's frame is drawn in the highlight colour and the other one in the
            // plain colour.
            Gfx.drawRect(g, (i == World.selectedIndex) ? 9438976 : 27046, x + 8, y + 44 + this.menuSpacing * i, 160, 55, 0);
            Gfx.drawImageRegion(g, Gfx.uiImages[14], x + 8, y + 44 + this.menuSpacing * i, 61, 58, 0, 0);
            World.drawPanel(g, x + 8, y + 44 + this.menuSpacing * i, 160, 55, Gfx.uiImages[15], null, -1, false);
            Gfx.textRenderer.drawText(g, World.menuTable[16][1 + i], x + 78, y + 50 + this.menuSpacing * i, 0, -1, 0, 16777215);
            if (World.slotLevels[i] < 0) {
                Gfx.textRenderer.drawText(g, World.menuTable[16][0], x + 78, y + 70 + this.menuSpacing * i, 0, -1, 0, 16777215);
            }
            else {
                Gfx.drawImageRegion(g, Gfx.uiImages[47], x + 145, y + 67 + this.menuSpacing * i, 4, 9, 0, 0);
                // play time: minutes and hours
                Gfx.drawNumber(g, (int)(World.playTimes[i] / 1500L % 60L), x + 145 + 20, y + 68 + this.menuSpacing * i, 1, Gfx.uiImages[19]);
                // playTimes counts 1500 units per minute and 90000 (60 × 1500) per hour. For
                // example, 100000 gives 100000 / 90000 = 1 hour, and 100000 / 1500 = 66, with 66 %
                // 60 = 6 minutes.
                Gfx.drawNumber(g, (int)(World.playTimes[i] / 90000L), x + 145 - 5, y + 68 + this.menuSpacing * i, 1, Gfx.uiImages[19]);
                World.drawLevel(g, World.slotLevels[i], x + 78, y + 65 + this.menuSpacing * i);
                if (World.slotIcons[i] != -1) {
                    Gfx.textRenderer.drawText(g, World.menuTable[13][World.slotIcons[i]], x + 78, y + 82 + this.menuSpacing * i, 0, -1, 0, 16777215);
                }
            }
            if (i == World.selectedIndex) {
                Gfx.drawTiled(g, Gfx.uiImages[20], 0, x + 60, y + 49 + this.menuSpacing * i, 0, 4);
            }
        }
    }

    private void renderMenu(final Graphics g) {
        Gfx.drawImageRegion(g, Gfx.backgrounds[0], (GameScreen.screenWidth - Gfx.backgrounds[0].getWidth()) / 2, 0, GameScreen.screenWidth, GameScreen.screenHeight, 0, 0);
        Gfx.drawTiled(g, Gfx.backgrounds[2], 1, (GameScreen.screenWidth - 200) / 2, GameScreen.screenHeight - 46, 200, 12);
        if (this.dirty == 1) {
            // backgrounds[1] holds one 24-pixel row per menu entry, so a source y of menuSelection
            // × 24 picks that entry's strip. For example, entry 3 reads rows 72 to 95.
            Gfx.drawImageRegion(g, Gfx.backgrounds[1], (GameScreen.screenWidth - Gfx.backgrounds[1].getWidth()) / 2, GameScreen.screenHeight - 35, Gfx.backgrounds[1].getWidth(), 24, 0, this.menuSelection * 24);
        }
    }

    /**
     * Draws the menu as renderMenu does, then blends the pixels buffer over it with alpha. At
     * fadeStep 9 the buffer is fully transparent, so the blend is skipped.
     */
    private void renderMenuFade(final Graphics g) {
        Gfx.drawImageRegion(g, Gfx.backgrounds[0], (GameScreen.screenWidth - Gfx.backgrounds[0].getWidth()) / 2, 0, GameScreen.screenWidth, GameScreen.screenHeight, 0, 0);
        Gfx.drawTiled(g, Gfx.backgrounds[2], 1, (GameScreen.screenWidth - 200) / 2, GameScreen.screenHeight - 46, 200, 12);
        if (this.dirty == 1) {
            Gfx.drawImageRegion(g, Gfx.backgrounds[1], (GameScreen.screenWidth - Gfx.backgrounds[1].getWidth()) / 2, GameScreen.screenHeight - 35, Gfx.backgrounds[1].getWidth(), 24, 0, this.menuSelection * 24);
        }
        if (this.fadeStep < 9) {
            g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
            g.drawRGB(this.pixels, 0, GameScreen.screenWidth, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight, true);
        }
    }

    public void run() {
        // The loop compares its own thread with the field on each pass. After stopThread or a new
        // startThread, this thread finishes its current pass and exits.
        final Thread t = Thread.currentThread();
        while (t == this.thread) {
            // worldTicks counts every pass, including passes made while the game is inactive.
            ++World.worldTicks;
            this.repaint();
            final long now = System.currentTimeMillis();
            // lastTime is taken when the previous pass ended its wait, so this is the time the
            // work since then took.
            final long spentTime = now - this.lastTime;
            // aim for one frame every 100 ms
            if (100L - spentTime > 0L) {
                try {
                    Thread.sleep(100L - spentTime);
                }
                catch (InterruptedException ex) {}
            }
            else {
            	// When a pass already took 100 ms or more there is no sleep, and serviceRepaints
            	// blocks until the queued paint has run. The first pass always lands here because
            	// lastTime starts at 0.
            	serviceRepaints();
            }
            this.lastTime = System.currentTimeMillis();
            // Replays the held key once per frame, in the world modes where handleKey stored it,
            // before updateState advances the world.
            if (GameScreen.state == 11 && this.pendingAction != -100 && this.pendingKey != -100 && (world.mode == 0 || world.mode == 6 || world.mode == 45)) {
                world.handleInput(this.pendingAction, this.pendingKey);
            }
            // Game logic advances only while active is true. While the resume prompt shows, frames
            // still repaint and frameCount still counts.
            if (this.active) {
                updateState();
            }
            ++frameCount;
        }
    }

    protected void keyPressed(final int keyCode) {
        // active is false after hideNotify. The first key that arrives at least 3 frames after
        // showNotify resumes the game and restarts the music, and it is not passed on. Keys that
        // arrive earlier are dropped.
        if (!this.active) {
            if (frameCount >= 3) {
                this.active = true;
                Rng.playSound(Rng.currentTrack, Rng.defaultLoops);
            }
        }
        else {
            // handleKey receives the code after translateKey has already folded the number keys
            // onto navigation codes.
            this.handleKey(this.translateKey(keyCode));
        }
    }

    private void handleKey(int key) {
    	
    	// key is already translated, and translating again leaves -1 to -7 unchanged, so for those
    	// keys action equals key. Handlers that test key for the soft keys and action for moves
    	// see the same code either way.
    	int action = translateKey(key);
    	// the fire key and '5' both count as select
    	if(action == -5 || key == KEY_NUM5){
    		key = -5;
    	}
    	
        switch (GameScreen.state) {
            case -8: {
                this.handleExitInput(key, action);
                break;
            }
            case -128: {
                this.handleExitConfirmInput(key, action);
                break;
            }
            case 11: {
                // In world modes 0, 6 and 45 the key is only stored, and run feeds it to
                // world.handleInput every frame while it is held. Other modes get a single call
                // per press.
                if (world.mode == 0 || world.mode == 6 || world.mode == 45) {
                    this.pendingAction = action;
                    this.pendingKey = key;
                    return;
                }
                world.handleInput(action, key);
                break;
            }
            case 15: {
                // The left soft key, or any key on the cursor's last item, returns to the world
                // (state 11). setState frees the image loaded for state 15 and loads nothing, and
                // enterMode is then called with 2. Any other key steps the cursor to its next
                // item.
                switch (key) {
                    case -6: {
                        world.cursor.reset();
                        this.setState(GameScreen.state, (byte)11, true, false);
                        world.enterMode(world.mode, false, (byte)2, false);
                        return;
                    }
                    default: {
                        if (world.cursor.index >= world.cursor.items.length - 1) {
                            world.cursor.reset();
                            this.setState(GameScreen.state, (byte)11, true, false);
                            world.enterMode(world.mode, false, (byte)2, false);
                            return;
                        }
                        ++world.cursor.index;
                        return;
                    }
                }
            }
            case 14: {
                this.handleMusicPromptInput(key, action);
                break;
            }
            case 6: {
                this.handleSettingsInput(key, action);
                break;
            }
            case 5: {
                this.handleSlotListInput(key, action);
                break;
            }
            case 9: {
                this.handleOptionInput(key, action);
                break;
            }
            case 7: {
                this.handleAboutInput(key, action);
                break;
            }
            case 8: {
                switch (key) {
                    default: {
                        return;
                    }
                    // Only the right soft key leaves help. It goes back to the menu with entry 4,
                    // the entry that opens help, highlighted.
                    case -7: {
                        this.setState(GameScreen.state, (byte)3, false, false);
                        this.menuSelection = 4;
                        this.dirty = 1;
                        return;
                    }
                }
            }
            case 3: {
                this.handleMainMenuInput(key, action);
                break;
            }
        }
    }

    /**
     * Clears the held key first. In world modes 0 and 6 it then passes those -100 values to
     * handleInput so the world sees the release; in mode 45 the key simply stops being replayed.
     */
    protected void keyReleased(final int keyCode) {
        this.pendingKey = -100;
        this.pendingAction = -100;
        switch (GameScreen.state) {
            case 11: {
                if (GameScreen.world != null && (GameScreen.world.mode == 0 || GameScreen.world.mode == 6)) {
                    GameScreen.world.handleInput(this.pendingAction, this.pendingKey);
                    break;
                }
                break;
            }
        }
    }

    /**
     * Held keys in the world repeat through the pending-key replay in run, so repeat events are
     * ignored.
     */
    protected void keyRepeated(final int keyCode) {
    }

    /**
     * Folds the number keys 2, 8, 4, 6 and 5 onto the FullCanvas navigation codes -1 (up), -2
     * (down), -3 (left), -4 (right) and -5 (select). Every other code passes through unchanged, so
     * handlers test only negative codes. -6 and -7 are the left and right soft keys.
     */
    public int translateKey(final int key) {
        this.lastKeyCode = key;
        switch(key){
			case -7: 
				return -7;
			case -6: 
				return -6;
		    case -3:
		    case '4':
		    	return -3;
		    case -4:
		    case '6':
				return -4;
		    case -1:
		    case '2':
		    	return -1;
		    case '8':
		    case -2:
		    	return -2;
		    case -5:
		    case '5':
		    	return -5;
		    default: 
		    	return key;
        }

    }

    /**
     * Each call creates and stores a new thread, so a loop started earlier sees the field change
     * and ends.
     */
    public void startThread() {
        (this.thread = new Thread(this)).start();
    }

    /**
     * Clearing the field is the only stop signal. The thread ends after its current pass, not at
     * once.
     */
    public void stopThread() {
        this.thread = null;
    }

    /**
     * The held key is dropped so it is not replayed on return, and the loop thread stops. active
     * goes false so paint shows the resume prompt, and frameCount restarts at 0 for the 3-frame
     * guard in keyPressed.
     */
    protected void hideNotify() {
        this.pendingKey = -100;
        this.pendingAction = -100;
        this.stopThread();
        Rng.stopSound();
        this.active = false;
        frameCount = 0;
    }

    /**
     * Restarts the loop. active stays false until keyPressed resumes the game, so the resume
     * prompt shows first.
     */
    protected void showNotify() {
        this.startThread();
    }

    /**
     * Works in three phases: set up per-state fields for the new state, free the old state's
     * resources if freeResources is set, then load the new state's resources if loadResources is
     * set. oldState comes from the argument, not from the field. The menu and its submenus pass
     * false for both flags, so the shared menu images stay loaded.
     */
    public synchronized void setState(final byte oldState, final byte state, final boolean freeResources, final boolean loadResources) {
        switch (state) {
            case 4:
            case 13:
            case 10:
            case 2:
            case 12: {
                // The stepped loaders count from loadStep 0, so every entry into one of them
                // restarts both the steps and the progress bar.
                this.loadStep = 0;
                break;
            }
            case 3: {
                if (Rng.currentTrack != 0) {
                    Rng.stopSound();
                    Rng.playSound(GrowthTable.ids[10], -1);
                }
                // No break follows, so entering state 3 also runs case 14 and sets menuSelection
                // to 1. Handlers returning from a submenu overwrite it right after setState.
                this.frameTick = 0;
                this.dirty = 0;
            }
            case 14: {
                this.menuSelection = 1;
                break;
            }
            case 5: {
                World.selectedIndex = 0;
                break;
            }
            case 7: {
                // Builds the three pages from the odd entries of menuTable[18]. The even entries
                // are the tab titles drawn by renderAbout.
                World.initPages(3);
                for (int i = 0; i < 3; ++i) {
                    World.setupMenu(World.menuTable[18][i * 2 + 1], 152, 130, i);
                }
                break;
            }
        }
        if (freeResources) {
            // Only the states listed here free anything. Leaving -6, 14 or -128 releases nothing,
            // which is why state 14 can still draw the title images. Leaving the intro (-7) frees
            // images 11 and 12 along with its own.
            switch (oldState) {
                case 1: {
                    this.logoImage = null;
                    break;
                }
                case 3:
                case 5: {
                    // States 3 and 5 load and free the same image set.
                    Rng.freeImages(Gfx.backgrounds, new int[] { 0, 1, 2 });
                    Rng.freeImages(Gfx.uiImages, new int[] { 1, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 45, 47 });
                    break;
                }
                case 2:
                case 4:
                case 10:
                case 12:
                case 13: {
                    Rng.freeImages(Gfx.loadingImages, new int[] { 0, 1 });
                    break;
                }
                case -7: {
                    Rng.freeImages(this.images, new int[] { 1, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 });
                    break;
                }
                case -8: {
                    Rng.freeImages(this.images, new int[] { 2, 13, 14, 15, 16 });
                    break;
                }
                // Drops the fade buffer together with the menu backgrounds. When loadResources is
                // set, entering state 3 loads them again at once.
                case 16: {
                    this.pixels = null;
                    Rng.freeImages(Gfx.backgrounds, new int[] { 0, 1, 2 });
                    break;
                }
                // Leaving the world releases the map, sprites, menus, items, events, raw data and
                // the image cache. The World object itself is kept.
                case 11: {
                    if (GameScreen.world != null) {
                        GameScreen.world.unloadMap();
                        GameScreen.world.unloadSprites();
                        GameScreen.world.unloadMenus();
                        GameScreen.world.unloadItems();
                        GameScreen.world.unloadEvents();
                        GameScreen.world.mapData = null;
                        GameScreen.world.npcData = null;
                        ImageCache.cache = null;
                        break;
                    }
                    break;
                }
                // Frees the same pokemonImages entry that entering state 15 loaded. That match
                // holds only while World.selectedSlot and that party member's speciesId stay
                // unchanged in between.
                case 15: {
                    Rng.freeImages(Gfx.pokemonImages, new int[] { world.party[World.selectedSlot].speciesId });
                    break;
                }
            }
        }
        if (loadResources) {
            switch (state) {
                case 1: {
                    // The first logo. updateState loads the later numbers itself, without going
                    // through setState.
                    this.logoImage = Rng.loadImage("/logo/5.png");
                    break;
                }
                case -128: {
                    Rng.loadImages(this.images, new int[] { 13, 14 }, "logo");
                    break;
                }
                case -8: {
                    Rng.loadImages(this.images, new int[] { 2, 15, 16 }, "logo");
                    break;
                }
                case -6: {
                    Rng.loadImages(this.images, new int[] { 0, 11, 12 }, "logo");
                    break;
                }
                case 16: {
                    // Fills the whole buffer with the alpha for the current fadeStep, so the first
                    // frame of state 16 already draws the menu under that alpha.
                    this.pixels = new int[GameScreen.screenWidth * GameScreen.screenHeight];
                    for (int i = 0; i < this.pixels.length; ++i) {
                        this.pixels[i] = this.fadeAlphas[this.fadeStep];
                    }
                    Rng.loadImages(Gfx.backgrounds, new int[] { 0, 1, 2 }, "sm");
                    break;
                }
                case -7: {
                    Rng.loadImages(Gfx.backgrounds, new int[] { 0, 1, 2 }, "sm");
                    Rng.loadImages(this.images, new int[] { 1, 3, 4, 5, 6, 7, 8, 9, 10 }, "logo");
                    break;
                }
                case 2:
                case 4:
                case 10:
                case 12:
                case 13: {
                    Rng.loadImages(Gfx.loadingImages, new int[] { 0, 1 }, "l");
                    break;
                }
                case 3:
                case 5: {
                    Rng.loadImages(Gfx.backgrounds, new int[] { 0, 1, 2 }, "sm");
                    Rng.loadImages(Gfx.uiImages, new int[] { 1, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 45, 47 }, "n");
                    break;
                }
                case 15: {
                    Rng.loadImages(Gfx.pokemonImages, new int[] { world.party[World.selectedSlot].speciesId }, "cg");
                    break;
                }
            }
        }
        // The new state is set only after the old state's resources are released and the new
        // state's are loaded, and paint waits for setState to end, so renderScene, driven by the
        // run loop's repaint, never draws a state whose images are null.
        GameScreen.state = state;
    }

    private void updateState() {
        switch (GameScreen.state) {
            case 3:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9: {
                // The menu states only advance counters here. Setting dirty lets renderMenu draw
                // the highlight strip from the first tick on.
                ++this.animCounter;
                this.dirty = 1;
                this.frameTick = 0;
                break;
            }
            case 1: {
                // show each numbered logo in turn until none is left
                if (++this.fadeStep > 50) {
                    this.fadeStep = 0;
                    ++this.logoIndex;
                    // After 51 frames the next file number is tried. When loadImage gives null,
                    // the logo sequence ends and loading state 2 follows.
                    this.logoImage = Rng.loadImage("/logo/" + this.logoIndex + ".png");
                    if (this.logoImage != null) {
                        break;
                    }
                    this.setState(GameScreen.state, (byte)2, true, true);
                    break;
                }
                break;
            }
            case -6: {
                // The title stays for 21 frames, then the music prompt (14) follows. Leaving -6
                // frees nothing, so its images remain for state 14.
                if (++this.fadeStep > 20) {
                    this.fadeStep = 0;
                    this.setState(GameScreen.state, (byte)14, true, true);
                    break;
                }
                break;
            }
            case 13: {
                try {
                    // Each stepped loader runs one step per frame. A step that throws is printed
                    // and, because loadStep is increased only at the end of the step method, runs
                    // again on the next frame.
                    this.continueGame();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case 2: {
                // Takes 21 frames: arrays at step 0, the text renderer at step 5, the menu tables
                // at step 6, and the menu (3) at step 20. The return skips the increment, and
                // leaving state 2 frees the loading images.
                switch (this.loadStep) {
                    case 0: {
                        Gfx.hudImages = new Image[2];
                        Gfx.pokemonImages = new Image[6];
                        break;
                    }
                    case 5: {
                        Gfx.textRenderer = new TextRenderer();
                        break;
                    }
                    case 6: {
                        World.menuTable = new int[23][][];
                        World.initMenuTable();
                        break;
                    }
                    case 20: {
                        this.setState(GameScreen.state, (byte)3, true, true);
                        return;
                    }
                }
                ++this.loadStep;
                break;
            }
            case 12: {
                try {
                    this.changeMap();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case 10: {
                try {
                    this.reloadGame();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case 4: {
                try {
                    // worldTicks restarts at 0 before every init step, including the first.
                    World.worldTicks = 0L;
                    this.initGame();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case 11: {
                world.updateWorld();
                break;
            }
            case -7: {
                // Once fadeStep passes 20 it is not reset, so introRow then advances one row per
                // frame until it reaches the last row.
                if (++this.fadeStep > 20) {
                    ++introRow;
                }
                // introTable has 34 rows, so this holds from row 33. Resetting fadeStep every
                // frame keeps it below 21, so introRow stays on the last row while fadeTimer
                // counts 51 frames before loading begins.
                if (introRow >= this.introTable.length - 1) {
                    this.fadeStep = 0;
                    if (++this.fadeTimer > 50) {
                        this.fadeTimer = 0;
                        // Track 0 starts only if the music prompt left music enabled.
                        if (Rng.musicEnabled) {
                        	Rng.playSound(0, -1);
                        }
                        this.setState(GameScreen.state, (byte)2, true, true);
                    }
                    break;
                }
                break;
            }
            case 16: {
                // Steps fadeStep up to 9, refilling the buffer each frame; from 0 this takes nine
                // frames. The frame after that resets fadeStep and returns to the menu, freeing
                // the buffer.
                if (this.fadeStep < 9) {
                    ++this.fadeStep;
                    for (int i = 0; i < this.pixels.length; ++i) {
                        this.pixels[i] = this.fadeAlphas[this.fadeStep];
                    }
                    break;
                }
                this.fadeStep = 0;
                this.setState(GameScreen.state, (byte)3, true, true);
                break;
            }
        }
    }

    /**
     * Reads four tables from the jar through DataInputStream, which reads big-endian. Any
     * exception is printed, and loading goes on with the tables already read.
     */
    private void loadData() {
        final DataInputStream d1 = new DataInputStream(this.getClass().getResourceAsStream("/bin/info1.bin"));
        final DataInputStream d2 = new DataInputStream(this.getClass().getResourceAsStream("/bin/info2.bin"));
        final DataInputStream d3 = new DataInputStream(this.getClass().getResourceAsStream("/bin/info3.bin"));
        final DataInputStream d4 = new DataInputStream(this.getClass().getResourceAsStream("/bin/info4.bin"));
        try {
            // info1 holds a row count, a short that is skipped, then one short per row stored as a
            // byte. The cast keeps only the low 8 bits.
            GrowthTable.byteTable = new byte[d1.readShort()][1];
            d1.readShort();
            for (int i = 0; i < GrowthTable.byteTable.length; ++i) {
                for (int j = 0; j < GrowthTable.byteTable[i].length; ++j) {
                    GrowthTable.byteTable[i][j] = (byte)d1.readShort();
                }
            }
            // info2 holds two header shorts, which are skipped, then twelve shorts for
            // GrowthTable.ids. This class uses entries 0 and 1 for World.manId and World.npcId and
            // entry 10 as the menu track.
            d2.readShort();
            d2.readShort();
            GrowthTable.ids = new short[12];
            for (int i = 0; i < GrowthTable.ids.length; ++i) {
                GrowthTable.ids[i] = d2.readShort();
            }
            // info3 holds fixed-size records of padding bytes each: a length byte followed by that
            // many values, and skip moves past the rest. With padding 10 and length 3, 1 + 3 bytes
            // are read and 6 are skipped.
            final short rowCount = d3.readShort();
            final short padding = d3.readShort();
            GrowthTable.jaggedTable = new short[rowCount][];
            for (int i = 0; i < rowCount; ++i) {
                GrowthTable.jaggedTable[i] = new short[d3.readByte()];
                for (int j = 0; j < GrowthTable.jaggedTable[i].length; ++j) {
                    GrowthTable.jaggedTable[i][j] = d3.readByte();
                }
                d3.skip(padding - 1 - GrowthTable.jaggedTable[i].length);
            }
            // info4 holds a row count and a skipped short, then six shorts per row.
            GrowthTable.gains = new short[d4.readShort()][6];
            d4.readShort();
            for (int i = 0; i < GrowthTable.gains.length; ++i) {
                for (int j = 0; j < GrowthTable.gains[i].length; ++j) {
                    GrowthTable.gains[i][j] = d4.readShort();
                }
            }
            d1.close();
            d2.close();
            d3.close();
            d4.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads a saved game one step per frame, from loadStep 0 to 20; numbers with no case only
     * advance the counter. Step 6 reads the save and the slot chosen in the slot list. Step 20
     * switches to the world (11), freeing the loading images, and enters mode 6 when hasSave is
     * set, else mode 0.
     */
    private void continueGame() throws IOException {
        switch (this.loadStep) {
            case 0: {
                // View size in 16-pixel tiles with a margin of two: 320 / 16 + 2 = 22 rows and 240
                // / 16 + 2 = 17 columns.
                world.viewRows = GameScreen.screenHeight / 16 + 2;
                world.viewCols = GameScreen.screenWidth / 16 + 2;
                // Both flags start true. Steps 16 and 20 read them, so the load steps in between
                // decide whether they still hold.
                world.hasSave = (world.needsFinish = true);
                Rng.initSound();
                break;
            }
            case 2: {
                world.skillData = world.readBinary("/bin/skill.bin");
                world.loadSkills();
                break;
            }
            case 3: {
                world.loadPalette();
                break;
            }
            case 4: {
                world.statusData = world.readBinary("/bin/status.bin");
                world.loadStatus();
                break;
            }
            case 5: {
                world.loadMap();
                world.loadTiles();
                break;
            }
            case 6: {
                world.loadSave();
                world.loadSlot(World.selectedIndex);
                Rng.playSound(Rng.currentTrack, -1);
                break;
            }
            case 7: {
                world.loadFrames("/man/" + World.manId + ".ff");
                break;
            }
            case 8: {
                world.eventData = world.readBinary("/bin/eventNPC.bin");
                // The raw event and monster data are held only across steps 9 and 10 and are
                // dropped at step 11.
                world.eventBuffer = world.emptyBuffer;
                world.monsterData = world.readBinary("/bin/monster.bin");
                break;
            }
            case 9: {
                world.loadNpc("/man/" + World.npcId + ".npc");
                break;
            }
            case 10: {
                world.loadAll();
                break;
            }
            case 11: {
                world.eventBuffer = (world.emptyBuffer = 0);
                world.eventData = (world.monsterData = null);
                world.clearNpcData();
                break;
            }
            case 12: {
                world.zidanData = world.readBinary("/bin/zidan.bin");
                world.bulletBuffer = world.emptyBuffer;
                world.loadBullets();
                break;
            }
            case 14: {
                world.loadSprites();
                world.loadSounds();
                break;
            }
            case 15: {
                world.unloadEvents();
                world.prepareEvents();
                break;
            }
            case 16: {
                world.tick();
                world.tickAnimations();
                // finishLoad runs only while needsFinish is still true.
                if (world.needsFinish) {
                    world.finishLoad();
                    break;
                }
                break;
            }
            case 17: {
                world.flushAnimations();
                break;
            }
            case 20: {
                this.setState(GameScreen.state, (byte)11, true, true);
                if (world.hasSave) {
                    world.enterMode((byte)-1, false, (byte)6, false);
                    return;
                }
                world.enterMode((byte)-1, false, (byte)0, false);
                return;
            }
        }
        ++this.loadStep;
    }

    /**
     * Rebuilds the map, sprites and events for the chosen slot without reading skills, status or
     * bullets again. At step 20 it enters the world in mode 6 if needsFinish is still set, else
     * mode 0.
     */
    private void reloadGame() {
        switch (this.loadStep) {
            case 0: {
                world.unloadMap();
                break;
            }
            case 1: {
                world.unloadSprites();
                break;
            }
            case 2: {
                world.loadMap();
                break;
            }
            case 3: {
                world.loadTiles();
                break;
            }
            case 4: {
                // Requests garbage collection once the old map and sprites are dropped and the new
                // map and tiles are loaded.
                System.gc();
                break;
            }
            case 6: {
                world.loadSlot(World.selectedIndex);
                Rng.playSound(Rng.currentTrack, -1);
                break;
            }
            case 7: {
                world.loadSprites();
                world.loadSounds();
                break;
            }
            case 8: {
                world.loadFrames("/man/" + World.manId + ".ff");
                break;
            }
            case 9: {
                world.eventData = world.readBinary("/bin/eventNPC.bin");
                world.eventBuffer = world.emptyBuffer;
                world.monsterData = world.readBinary("/bin/monster.bin");
                break;
            }
            case 10: {
                world.loadNpc("/man/" + World.npcId + ".npc");
                break;
            }
            case 11: {
                world.loadAll();
                break;
            }
            case 12: {
                world.eventBuffer = (world.emptyBuffer = 0);
                world.eventData = (world.monsterData = null);
                world.clearNpcData();
            }
            case 15: {
                world.unloadEvents();
                world.prepareEvents();
                break;
            }
            case 16: {
                world.tick();
                world.tickAnimations();
                if (world.needsFinish) {
                    world.finishLoad();
                    break;
                }
                break;
            }
            case 17: {
                world.flushAnimations();
                break;
            }
            case 20: {
                this.setState(GameScreen.state, (byte)11, true, true);
                if (world.needsFinish) {
                    world.enterMode((byte)-1, false, (byte)6, false);
                    return;
                }
                world.enterMode((byte)-1, false, (byte)0, false);
                return;
            }
        }
        ++this.loadStep;
    }

    /**
     * Switches map in place: frames at step 0, unloading at step 5, events and NPCs at steps 8 to
     * 10, stage data at step 11, and mode 2 at step 20. Step 16 here runs tick and finishLoad
     * only, without tickAnimations.
     */
    private void changeMap() {
        switch (this.loadStep) {
            case 5: {
                world.unloadMap();
                world.unloadSprites();
                break;
            }
            case 8: {
                world.eventData = world.readBinary("/bin/eventNPC.bin");
                world.eventBuffer = world.emptyBuffer;
                world.monsterData = world.readBinary("/bin/monster.bin");
                break;
            }
            case 9: {
                world.loadNpc("/man/" + World.npcId + ".npc");
                break;
            }
            case 10: {
                world.eventBuffer = (world.emptyBuffer = 0);
                world.eventData = (world.monsterData = null);
                world.clearNpcData();
                break;
            }
            case 11: {
                world.loadStageData();
                break;
            }
            case 0: {
                world.loadFrames("/man/" + World.manId + ".ff");
                break;
            }
            case 15: {
                world.unloadEvents();
                world.prepareEvents();
                break;
            }
            case 16: {
                world.tick();
                if (world.needsFinish) {
                    world.finishLoad();
                    break;
                }
                break;
            }
            case 17: {
                world.flushAnimations();
                break;
            }
            case 20: {
                this.setState(GameScreen.state, (byte)11, true, true);
                world.enterMode((byte)-1, false, (byte)2, false);
                return;
            }
        }
        ++this.loadStep;
    }

    /**
     * Follows the same per-frame steps as continueGame, but recreates World at step 0 and
     * sets up a fresh map, player and save at steps 5 and 6.
     */
    private void initGame() throws IOException {
        switch (this.loadStep) {
            case 0: {
                world = new World();
                world.viewRows = GameScreen.screenHeight / 16 + 2;
                world.viewCols = GameScreen.screenWidth / 16 + 2;
                // A new world starts with both flags true, as in continueGame.
                world.hasSave = (world.needsFinish = true);
                Rng.initSound();
                break;
            }
            case 2: {
                world.skillData = world.readBinary("/bin/skill.bin");
                world.loadSkills();
                break;
            }
            case 3: {
                world.loadPalette();
                break;
            }
            case 4: {
                world.statusData = world.readBinary("/bin/status.bin");
                world.loadStatus();
                break;
            }
            case 5: {
                world.loadMap();
                world.initNewMap();
                world.initNewPlayer();
                break;
            }
            case 6: {
                world.loadSave();
                world.resetSave();
                break;
            }
            case 7: {
                // A new game takes World.manId and World.npcId from GrowthTable.ids entries 0 and
                // 1 before loading their files.
                World.manId = GrowthTable.ids[0];
                World.npcId = GrowthTable.ids[1];
                world.loadFrames("/man/" + World.manId + ".ff");
                break;
            }
            case 8: {
                world.eventData = world.readBinary("/bin/eventNPC.bin");
                world.eventBuffer = world.emptyBuffer;
                world.monsterData = world.readBinary("/bin/monster.bin");
                break;
            }
            case 9: {
                world.loadNpc("/man/" + World.npcId + ".npc");
                break;
            }
            case 10: {
                world.eventBuffer = (world.emptyBuffer = 0);
                world.eventData = (world.monsterData = null);
                world.clearNpcData();
                break;
            }
            case 12: {
                world.zidanData = world.readBinary("/bin/zidan.bin");
                world.bulletBuffer = world.emptyBuffer;
                world.loadBullets();
                break;
            }
            case 15: {
                world.unloadEvents();
                world.prepareEvents();
                break;
            }
            case 16: {
                world.tick();
                world.tickAnimations();
                if (world.needsFinish) {
                    world.finishLoad();
                    break;
                }
                break;
            }
            case 17: {
                world.flushAnimations();
                break;
            }
            case 20: {
                this.setState(GameScreen.state, (byte)11, true, true);
                // If consumeKey(-1) returns true, no enterMode call is made here.
                if (!world.consumeKey(-1)) {
                    if (world.hasSave) {
                        world.enterMode((byte)-1, false, (byte)6, false);
                    }
                    else {
                        world.enterMode((byte)-1, false, (byte)0, false);
                    }
                    return;
                }
                return;
            }
        }
        ++this.loadStep;
    }

    private void renderLogo(final Graphics g, final int x, final int y) {
        Gfx.drawRect(g, 0, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight, 0);
        Gfx.drawImageRegion(g, this.logoImage, x, y, this.logoImage.getWidth(), this.logoImage.getHeight(), 0, 0);
    }

    private void renderProgressBar(final Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        Gfx.drawImageRegion(g, Gfx.loadingImages[1], GameScreen.screenWidth - Gfx.loadingImages[1].getWidth(), GameScreen.screenHeight - Gfx.loadingImages[1].getHeight(), Gfx.loadingImages[1].getWidth(), Gfx.loadingImages[1].getHeight(), 0, 0);
        // the bar fills as the load steps advance towards 20
        Gfx.drawImageRegion(g, Gfx.loadingImages[0], GameScreen.screenWidth - Gfx.loadingImages[0].getWidth(), GameScreen.screenHeight - Gfx.loadingImages[0].getHeight(), Gfx.loadingImages[0].getWidth() * this.loadStep / 20, Gfx.loadingImages[0].getHeight(), 0, 0);
    }

    private void handleAboutInput(final int key, final int action) {
        int selection;
        switch(key){
		default:
			switch(action){
				// Right moves to the next tab and left to the previous one, modulo 3. Adding 2
				// instead of subtracting 1 keeps tabIndex non-negative: from tab 0, 0 + 2 = 2.
				case -4:
					tabIndex++;
					tabIndex %= 3;
				break;
				case -3:
					tabIndex += 2;
					tabIndex %= 3;
				break;
				// Down moves to the next page, or wraps to 0 from the last one. With 10 items and
				// pages of 4, offset 8 would reach 12, so it becomes 10, and 10 % 10 = 0.
				case -2:
					selection = World.pageOffset[tabIndex];
					if(selection + World.pageSize[tabIndex] < World.pageItems[tabIndex].length){
						selection += World.pageSize[tabIndex];
					}else{
						selection = World.pageItems[tabIndex].length;
					}
                    World.pageOffset[tabIndex] = selection %= World.pageItems[tabIndex].length;
				break;
				case -1:
                    selection = World.pageOffset[tabIndex];
                    // From the first page this jumps to the start of the last page: 10 items with
                    // pages of 4 give 8, and 8 items give 4.
                    if(selection - World.pageSize[tabIndex] < 0){
                        selection = (World.pageItems[tabIndex].length - 1) / World.pageSize[tabIndex] * World.pageSize[tabIndex];
                    }else{
                        selection -= World.pageSize[tabIndex];
                    }
                    World.pageOffset[tabIndex] = selection %= World.pageItems[tabIndex].length;
			}
		break;
        // The right soft key returns to the menu with entry 5, the entry that opens this screen,
        // highlighted.
        case -7:
            this.setState(GameScreen.state, (byte)3, false, false);
            this.menuSelection = 5;
            this.dirty = 1;
        }

    }

    /**
     * The left soft key or select clears running and ends the app. The right soft key returns to
     * the menu with entry 6 highlighted.
     */
    private void handleOptionInput(final int key, int action) {
    	
        switch (key) {
            case -7: {
                this.setState(GameScreen.state, (byte)3, false, false);
                this.menuSelection = 6;
                this.dirty = 1;
                return;
            }
            case -6: {
                action = -5;
                break;
            }
        }
        switch (action) {
            case -5: {
                this.running = false;
                GameMidlet.instance.notifyDestroyed();
            }
        }
    }

    private void handleSlotListInput(final int key, int action) {
    	
        switch (key) {
            case -7: {
                this.setState(GameScreen.state, (byte)3, false, false);
                this.menuSelection = 1;
                this.dirty = 1;
                break;
            }
            case -6: {
                action = -5;
                break;
            }
        }
        switch (action) {
            case -5: {
                // Select does nothing on an empty slot (negative level). On a filled slot it goes
                // to loader 13, passing 5 as the old state so the menu images are freed.
                if (World.slotLevels[World.selectedIndex] < 0) {
                    break;
                }
                this.setState((byte)5, (byte)13, true, true);
                break;
            }
            case -2:
            case -1: {
                // Up and down toggle between the two slots: (1 + 1) % 2 = 0.
                World.selectedIndex = (byte)(World.selectedIndex + 1);
                World.selectedIndex = (byte)(World.selectedIndex % 2);
            }
        }
    }

    /**
     * The right soft key turns music off and stops any sound. After the left soft key, music is
     * left enabled. Both go on to the intro (-7), which frees nothing here because state 14 has no
     * free case.
     */
    private void handleMusicPromptInput(final int key, int action) {
        switch (key) {
            case -7: {
                Rng.musicEnabled = false;
                Rng.stopSound();
                this.setState(GameScreen.state, (byte)-7, true, true);
                break;
            }
            case -6: {
                Rng.musicEnabled = (this.menuSelection == 0);
                if (!Rng.musicEnabled) {
                    Rng.musicEnabled = true;
                    Rng.playSound(14, 1);
                }
                this.setState(GameScreen.state, (byte)-7, true, true);
                break;
            }
        }
    }

    private void handleSettingsInput(int key, int action) {
        switch (key) {
            case -7: {
                this.setState(GameScreen.state, (byte)3, false, false);
                this.menuSelection = 3;
                this.dirty = 1;
                return;
            }
            case -6: {
                action = -5;
                break;
            }
        }
        switch (action) {
            case -5: {

                // tabIndex 0, the first entry of menuTable[17], turns music on with the menu
                // track; 1 turns it off. Either way the menu returns with entry 3 highlighted.
                Rng.musicEnabled = (this.tabIndex == 0);
                if (Rng.musicEnabled) {
                    Rng.playSound(GrowthTable.ids[10], -1);
                }
                else {
                    Rng.stopSound();

                }

                this.setState(GameScreen.state, (byte)3, false, false);
                this.menuSelection = 3;
                this.dirty = 1;
                break;
            }
            case -2:
            case -1: {
                ++this.tabIndex;
                this.tabIndex %= 2;
                break;
            }
        }

    }

    /**
     * Left and right wrap through seven entries, 0 to 6. The left soft key or select opens the
     * entry: 0 builds a fresh world (4), 1 opens the slot list, 2 saves in place, 3 settings, 4
     * help, 5 about, and 6 the exit confirm.
     */
    private void handleMainMenuInput(final int key, final int action) {
        switch (action) {
            case -4: {
                if (++this.menuSelection >= 7) {
                    this.menuSelection = 0;
                    break;
                }
                break;
            }
            case -3: {
                if (--this.menuSelection < 0) {
                    this.menuSelection = 6;
                    break;
                }
                break;
            }
        }
        // Any key marks the menu dirty, so the highlight strip shows from the first key onward.
        this.frameTick = 0;
        this.dirty = 1;
        switch (key) {
            case -6:
            case -5:{
                switch (this.menuSelection) {
                    case 0: {
                        // Only this entry and the exit confirm free the menu images. The other
                        // entries keep them because their screens draw over the menu.
                        this.setState(GameScreen.state, (byte)4, true, true);
                        return;
                    }
                    case 1: {
                        World.resetOptions();
                        this.setState(GameScreen.state, (byte)5, false, false);
                        return;
                    }
                    case 5: {
                        this.tabIndex = 0;
                        this.setState(GameScreen.state, (byte)7, false, false);
                        return;
                    }
                    case 2: {
                        world.saveGame();
                        return;
                    }
                    case 3: {
                        this.tabIndex = 0;
                        this.setState(GameScreen.state, (byte)6, false, false);
                        return;
                    }
                    case 4: {
                        this.setState(GameScreen.state, (byte)8, false, false);
                        return;
                    }
                    case 6: {
                        this.setState(GameScreen.state, (byte)-128, true, true);
                        return;
                    }
                }
                break;
            }
        }
    }

    /**
     * The right soft key goes on to the exit screen (-8) and the left one back to the menu.
     * Leaving -128 frees nothing, so images 13 and 14 stay loaded.
     */
    private void handleExitConfirmInput(final int key, final int action) {
        switch (key) {
            case -7: {
                this.setState(GameScreen.state, (byte)-8, true, true);
                return;
            }
            case -6: {
                this.setState(GameScreen.state, (byte)3, true, true);
                break;
            }
        }
    }

    /**
     * The right soft key quits without saving. The left soft key or select first saves through
     * world.saveGame. In both cases running is cleared before notifyDestroyed.
     */
    private void handleExitInput(final int key, final int action) {
        switch (key) {
            case -7: {
                this.running = false;
                GameMidlet.instance.notifyDestroyed();
                return;
            }
            case -6:
            case -5: {
                world.saveGame();
                this.running = false;
                GameMidlet.instance.notifyDestroyed();
                return;
            }
        }
    }

    /**
     * images[11] is centred horizontally and centred vertically within the top half: y = (160 -
     * height) / 2. images[0] sits at mid-screen, 5 pixels left of centre.
     */
    private void renderTitle(final Graphics g) {
        int height = 0;
        Gfx.drawRect(g, 0, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight, 0);
        Gfx.drawImageRegion(g, this.images[11], GameScreen.screenWidth / 2 - this.images[11].getWidth() / 2, (GameScreen.screenHeight / 2 - this.images[11].getHeight()) / 2, this.images[11].getWidth(), this.images[11].getHeight(), 0, 0);
        int x = GameScreen.screenWidth / 2 - this.images[0].getWidth() / 2 - 5;
        final int y = GameScreen.screenHeight / 2;
        // Only screens of 129 to 176 pixels push images[0] down by its own height. At the 320 set
        // in the constructor, height stays 0.
        if (GameScreen.screenHeight <= 128) {
            height = 0;
        }
        else if (GameScreen.screenHeight <= 176) {
            height = this.images[0].getHeight();
        }
        Gfx.drawImageRegion(g, this.images[0], x, y + height, this.images[0].getWidth(), this.images[0].getHeight(), 0, 0);
    }

    /**
     * Draws images[1] at the top, then up to three lane images for the current introTable row. A
     * plain lane image is centred at its lane x and at y = offset + 134.
     */
    private void renderIntro(final Graphics g) {
        final int introY = 34;
        Gfx.drawRect(g, 0, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight, 0);
        Gfx.drawImageRegion(g, this.images[1], (GameScreen.screenWidth - this.images[1].getWidth()) / 2, 0, this.images[1].getWidth(), this.images[1].getHeight(), 0, 0);
        for (int i = 0; i < 3; ++i) {
            if (this.introTable[introRow][i * 2] != -1) {
                int x = this.laneXPositions[i];
                if (this.introTable[introRow][i * 2] == 6) {
                    x = this.laneXPositions[0];
                }
                else if (this.introTable[introRow][i * 2] == 7) {
                    x = this.laneXPositions[2];
                }
                // Index 8 uses the offset as a selector. spriteOffsets[0] draws images[9]
                // top-anchored at y 107, shifted one pixel left in lanes 1 and 2. [1] draws
                // images[8] centred at 134, [2] draws images[10] at 106, and [3] draws nothing.
                if (this.introTable[introRow][i * 2] == 8) {
                    final int[] xShift = { 0, -1, -1 };
                    if (this.introTable[introRow][i * 2 + 1] == this.spriteOffsets[0]) {
                        g.drawImage(this.images[9], x + xShift[i], 73 + introY, Graphics.HCENTER | Graphics.TOP);
                    }
                    else if (this.introTable[introRow][i * 2 + 1] == this.spriteOffsets[1]) {
                        g.drawImage(this.images[this.introTable[introRow][i * 2]], x, 100 + introY, Graphics.HCENTER | Graphics.VCENTER);
                    }
                    else if (this.introTable[introRow][i * 2 + 1] == this.spriteOffsets[2]) {
                        g.drawImage(this.images[10], x + xShift[i], 72 + introY, Graphics.HCENTER | Graphics.TOP);
                    }
                }
                else {
                    g.drawImage(this.images[this.introTable[introRow][i * 2]], x, this.introTable[introRow][i * 2 + 1] + 100 + introY, Graphics.HCENTER | Graphics.VCENTER);
                }
            }
        }
    }

    /**
     * Black screen with the single prompt string, drawn centred through drawWrappedText, and the
     * soft-key labels images[13] and [14] in the bottom corners.
     */
    public void renderExitConfirm(final Graphics g) {
        Gfx.drawRect(g, 0, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight, 0); 
        drawWrappedText(g, new String[] { "确认退出" }, 0, 16777215, 13, 0, GameScreen.screenWidth - 26, GameScreen.screenHeight, Graphics.HCENTER | Graphics.TOP);
        Gfx.drawImageRegion(g, this.images[13], 0, GameScreen.screenHeight - this.softKeyHeight, this.softKeyWidth, this.softKeyHeight, 0, 0);
        Gfx.drawImageRegion(g, this.images[14], GameScreen.screenWidth - this.softKeyWidth, GameScreen.screenHeight - this.softKeyHeight, this.softKeyWidth, this.softKeyHeight, 0, 0);
    }

    /**
     * Wraps each string to width, draws only the rows of the requested page, and sets
     * World.pageCount. It always returns 0.
     */
    public int drawWrappedText(final Graphics g, final String[] lines, final int page, final int color, int x, int y, final int width, int height, final int anchor) {
        int lineCount = 0;
        int row = 0;
        final int lineHeight = GrowthTable.charWidth + 1;
        final int length = lines.length;
        final int charsPerLine = width / GrowthTable.charWidth;
        // One row per page is kept free for the page marker. If charWidth were 12, lineHeight
        // would be 13, a 214-pixel width would hold 17 characters, and a 320-pixel height would
        // give 320 / 13 - 1 = 23 rows.
        final int rowsPerPage = height / lineHeight - 1;
        final int firstLine = rowsPerPage * page;
        int chunk = 0;
        int chunkWidth = 0;
        int fits = 0;
        g.setClip(x, y, width, height);
        g.setColor(color);
        g.setFont(GrowthTable.font);
        // a single short centred text is placed in the middle of the screen
        if (length == 1 && anchor == (Graphics.HCENTER | Graphics.TOP)) {
            // For a string shorter than one row this is 0, so y becomes half the screen height and
            // x the screen centre, where the text is drawn centred.
            final int estimatedRows = lines[0].length() / charsPerLine;
            if (estimatedRows < rowsPerPage) {
                y = (GameScreen.screenHeight - lineHeight * estimatedRows) / 2;
                x = GameScreen.screenWidth / 2;
            }
        }
        for (int line = 0; line < length; ++line) {
            final int lineLength = lines[line].length();
            int start = 0;
            while (lineLength > start) {
                chunk = Math.min(lineLength - start, charsPerLine);
                // grow or shrink the chunk until it fills the width
                while (fits == 0) {
                    chunkWidth = GrowthTable.font.substringWidth(lines[line], start, chunk);
                    // The chunk starts from the character estimate and changes by one character at
                    // a time. Too wide shrinks it; reaching within charWidth of the full width, or
                    // reaching the end of the string, accepts it; otherwise it grows.
                    if (chunkWidth > width) {
                        --chunk;
                    }
                    else if (chunkWidth <= width && chunkWidth >= width - GrowthTable.charWidth) {
                        fits = 1;
                    }
                    else if (start + chunk == lineLength) {
                        fits = 1;
                    }
                    else {
                        ++chunk;
                    }
                }
                // Rows before the page's first row, and rows past its rowsPerPage rows, are
                // counted but not drawn. lineCount therefore ends as the total row count of all
                // the strings.
                if (lineCount - firstLine >= 0) {
                    if (row < rowsPerPage) {
                        // Each draw resets the clip to the full screen, so the clip set at the
                        // start applies only until the first row is drawn.
                        g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                        g.drawSubstring(lines[line], start, chunk, x, y + row * lineHeight, anchor);
                        ++row;
                    }
                }
                ++lineCount;
                start += chunk;
                fits = 0;
            }
        }
        // With 30 rows and 23 rows per page, 30 / 23 + 1 = 2 pages, and a marker such as <1/2> is
        // drawn one line above the bottom of the area.
        World.pageCount = lineCount / rowsPerPage + 1;
        if (World.pageCount > 1) {
            g.drawString("<" + (page + 1) + "/" + World.pageCount + ">", x + width / 2, y + height - lineHeight, Graphics.HCENTER | Graphics.TOP);
        }
        return 0;
    }

}
