package norterex;

/**
 * Anchor on a range of lines, from the start line to the end line, both included.
 */
public final class AnchorRange extends AnchorMarker {

    /**
     * Nothing here checks that start is at most end; callers supply both.
     */
    private final int start;
    private final int end;

    public AnchorRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int getStart() {
        return this.start;
    }

    public int getEnd() {
        return this.end;
    }
}
