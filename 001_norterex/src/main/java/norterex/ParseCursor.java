/*
 * Mutable int position that the parsing helpers advance in place, so the caller sees where parsing
 * stopped.
 */
package norterex;

public class ParseCursor {
    public int position;

    public ParseCursor() {
        this(0);
    }

    public ParseCursor(int position) {
        this.position = position;
    }

    /**
     * Returns the current position, then moves one byte on.
     */
    public int next() {
        return this.position++;
    }

    public void reset() {
        this.position = 0;
    }
}
