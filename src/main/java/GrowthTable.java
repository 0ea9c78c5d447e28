import javax.microedition.lcdui.Font;

/**
 * The tables GameScreen.loadData reads from /bin/info1.bin to info4.bin, and the font every
 * screen draws text with.
 */
public class GrowthTable {
    public static byte[][] byteTable;
    public static short[] ids;
    public static short[][] jaggedTable;
    /**
     * info4.bin: one row per level 1 to 60, the six base stats a level adds, in the order
     * StatCalculator.updateStats reads them (attack, defense, spAttack, spDefense, accuracy,
     * evasion).
     */
    public static short[][] gains;
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    /**
     * The width of one CJK character in font.
     */
    public static int charWidth = font.charWidth('\u4e2d');
}
