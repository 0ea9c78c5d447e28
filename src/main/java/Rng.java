import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Random numbers, music and image loading.
 */
public class Rng {
    private static final Random random = new Random();
    /**
     * Set by the music prompt and the settings screen; playSound plays only while it is true.
     */
    public static boolean musicEnabled;
    /**
     * The track the game is on, recorded even while music is off so that it can be replayed.
     */
    public static int currentTrack;
    /**
     * The loop count keyPressed replays the current track with: -1 loops it until stopped.
     */
    public static int defaultLoops = -1;
    private static Player player;

    public static int nextInt(final int n) {
        return random.nextInt(n);
    }

    /**
     * Plays /sound/track.mid loops times, -1 for ever, in place of whatever plays. A phone or
     * machine without audio stays silent.
     */
    public static void playSound(final int track, final int loops) {
        currentTrack = track;
        if (!musicEnabled) {
            return;
        }
        stopSound();
        try {
            final InputStream in = Rng.class.getResourceAsStream("/sound/" + track + ".mid");
            player = Manager.createPlayer(in, "audio/midi");
            player.setLoopCount(loops);
            player.start();
        }
        catch (Throwable e) {
            player = null;
        }
    }

    public static void stopSound() {
        if (player != null) {
            try {
                player.close();
            }
            catch (Throwable e) {}
            player = null;
        }
    }

    /**
     * Silences the menu's track before a world starts its own.
     */
    public static void initSound() {
        stopSound();
    }

    /**
     * Returns null when the resource is missing.
     */
    public static Image loadImage(final String path) {
        try {
            return Image.createImage(path);
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Loads /dir/N.png into target[N] for each N in indices.
     */
    public static void loadImages(final Image[] target, final int[] indices, final String dir) {
        for (int i = 0; i < indices.length; ++i) {
            target[indices[i]] = loadImage("/" + dir + "/" + indices[i] + ".png");
        }
    }

    public static void freeImages(final Image[] target, final int[] indices) {
        for (int i = 0; i < indices.length; ++i) {
            target[indices[i]] = null;
        }
    }
}
