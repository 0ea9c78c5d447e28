import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The image sets the screens draw from, and the drawing helpers they share.
 */
public class Gfx {
    public static Image[] backgrounds;
    public static Image[] uiImages;
    public static Image[] loadingImages;
    public static Image[] hudImages;
    public static Image[] pokemonImages;
    public static TextRenderer textRenderer;

    /**
     * Draws the w x h region of img at sx, sy, cut to the image's bounds; a null image or an
     * empty region draws nothing.
     */
    public static void drawImageRegion(final Graphics g, final Image img, final int x, final int y, int w, int h, final int sx, final int sy) {
        if (img == null) {
            return;
        }
        w = Math.min(w, img.getWidth() - sx);
        h = Math.min(h, img.getHeight() - sy);
        if (w > 0 && h > 0 && sx >= 0 && sy >= 0) {
            g.drawRegion(img, sx, sy, w, h, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Fills a w x h rectangle; anchor 0 puts x, y at its top left.
     */
    public static void drawRect(final Graphics g, final int color, final int x, final int y, final int w, final int h, final int anchor) {
        g.setColor(color);
        g.fillRect(x, y, w, h);
    }

    /**
     * Draws the top-left w x h tile of img turned by a Sprite transform (0 none, 1 upside down,
     * 3 rotated 180 degrees); a size of 0 takes the image's own.
     */
    public static void drawTiled(final Graphics g, final Image img, final int transform, final int x, final int y, int w, int h) {
        w = (w == 0 || w > img.getWidth()) ? img.getWidth() : w;
        h = (h == 0 || h > img.getHeight()) ? img.getHeight() : h;
        g.drawRegion(img, 0, 0, w, h, transform, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws value with the digit strip digits (0 to 9, equal widths), align 0 from x, 1 ending at
     * x, 2 centred on x.
     */
    public static void drawNumber(final Graphics g, final int value, int x, final int y, final int align, final Image digits) {
        final String text = String.valueOf(value);
        final int w = digits.getWidth() / 10;
        if (align == 1) {
            x -= w * text.length();
        }
        else if (align == 2) {
            x -= w * text.length() / 2;
        }
        for (int i = 0; i < text.length(); ++i) {
            drawImageRegion(g, digits, x + w * i, y, w, digits.getHeight(), (text.charAt(i) - '0') * w, 0);
        }
    }

    /**
     * Draws "value separator total" with the digit strip digits, gap pixels apart and aligned on x
     * as drawNumber aligns; length -1 shows every digit.
     */
    public static void drawWord(final Graphics g, final int x, final int y, final Image digits, final Image separator, final int align, final int length, final int gap, final int value, final int total) {
        final int w = digits.getWidth() / 10;
        final int left = String.valueOf(value).length() * w;
        final int width = left + gap + separator.getWidth() + gap + String.valueOf(total).length() * w;
        int start = x;
        if (align == 1) {
            start = x - width;
        }
        else if (align == 2) {
            start = x - width / 2;
        }
        drawNumber(g, value, start, y, 0, digits);
        drawImageRegion(g, separator, start + left + gap, y, separator.getWidth(), separator.getHeight(), 0, 0);
        drawNumber(g, total, start + width, y, 1, digits);
    }
}
