package norterex;

/**
 * Anchor on the line shown in the middle of the view, together with the caret line, so both can
 * be restored after the content changed.
 */
public final class LineAnchor extends AnchorMarker {

    private final int line;
    private final int offset;

    /**
     * Both values are fixed here; the anchor does not follow later edits by itself.
     */
    public LineAnchor(int line, int offset) {
        this.line = line;
        this.offset = offset;
    }

    public int getLine() {
        return this.line;
    }

    public int getOffset() {
        return this.offset;
    }
}
