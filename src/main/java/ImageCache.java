import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * The images World draws, loaded on first use. Leaving the world drops the whole cache.
 */
public class ImageCache {
    public static Hashtable cache;

    /**
     * The image at path, loaded now if it is not cached; null when the resource is missing.
     */
    public static Image get(final String path) {
        if (cache == null) {
            cache = new Hashtable();
        }
        Image image = (Image)cache.get(path);
        if (image == null) {
            image = Rng.loadImage(path);
            if (image != null) {
                cache.put(path, image);
            }
        }
        return image;
    }

    public static void drop(final String path) {
        if (cache != null) {
            cache.remove(path);
        }
    }
}
