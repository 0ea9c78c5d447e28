/**
 * The lines state 15 steps through, and which of them shows.
 */
public class Cursor {
    public int index;
    public int[][] items;

    public void reset() {
        this.index = 0;
        this.items = null;
    }
}
