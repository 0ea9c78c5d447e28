import javax.microedition.lcdui.Graphics;

/**
 * Draws texts held as arrays of character codes, as World.menuTable keeps them.
 */
public class TextRenderer {

    /**
     * align 0 is left, 1 right and 2 centred on x. length -1 draws from offset to the end.
     */
    public void drawText(final Graphics g, final int[] text, int x, final int y, final int align, int length, final int offset, final int color) {
        if (length < 0) {
            length = text.length - offset;
        }
        final char[] chars = new char[length];
        for (int i = 0; i < length; ++i) {
            chars[i] = (char)text[offset + i];
        }
        g.setFont(GrowthTable.font);
        g.setColor(color);
        final int width = GrowthTable.font.charsWidth(chars, 0, length);
        if (align == 1) {
            x -= width;
        }
        else if (align == 2) {
            x -= width / 2;
        }
        g.drawChars(chars, 0, length, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
