package norterex;

/**
 * A collapsed block of unchanged lines in a diff view: the number of hidden lines and the view
 * range [start, end) that it stands for, so it can be expanded later.
 */
public final class MetaBlock {
    private final int lineCount;
    private final int start;
    private final int end;

    /**
     * lineCount is stored apart from the range. For a block hiding rows 10 to 14, start is 10, end
     * is 15 and lineCount is 5, which prints as "MetaBlock(5 lines, 10-15)".
     */
    public MetaBlock(int lineCount, int start, int end) {
        this.lineCount = lineCount;
        this.start = start;
        this.end = end;
    }

    public int getLineCount() {
        return lineCount;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    @Override
    public String toString() {
        return "MetaBlock(" + lineCount + " lines, " + start + "-" + end + ")";
    }
}
