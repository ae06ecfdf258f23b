package norterex;

/**
 * Asks to show the hidden lines from start to end (exclusive) of a unified view, with the caret
 * put on caretLine.
 */
public final class ExpandRequest {
    /**
     * Line numbers of the unified view; end is exclusive, so end - start lines are shown, none
     * when they are equal.
     */
    public final int caretLine;
    public final int start;
    public final int end;

    public ExpandRequest(int caretLine, int start, int end) {
        this.caretLine = caretLine;
        this.start = start;
        this.end = end;
    }
}
