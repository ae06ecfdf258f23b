/*
 * Immutable record of one line correspondence between two file versions, validated on creation and
 * printable for debugging. The previous side also carries the blame node for that version.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Pairs a line range of the current version with a line range of the previous version;
 * each range holds a line that lies within its bounds.
 */
class DiffExtension {
    protected DiffExtension(int currentStart, int currentEnd, int currentLine, int previousStart, int previousEnd, int previousLine, @NotNull BlameNode previousNodes) {
        if (previousNodes == null) {
            $$$reportNull$$$0(6);
        }
        super();
        Assertions.assertTrue(currentStart <= currentLine && currentLine <= currentEnd, currentStart + " " + currentLine + " " + currentEnd);
        Assertions.assertTrue(previousStart <= previousLine && previousLine <= previousEnd, previousStart + " " + previousLine + " " + previousEnd);
        this.currentStart = currentStart;
        this.currentEnd = currentEnd;
        this.currentLine = currentLine;
        this.previousStart = previousStart;
        this.previousEnd = previousEnd;
        this.previousLine = previousLine;
        this.previousNodes = previousNodes;
    }

    /**
     * First line of the current-version range, inclusive.
     */
    final int currentStart;

    /**
     * Last line of the current-version range, inclusive.
     */
    final int currentEnd;

    /**
     * The current-version line inside that range.
     */
    final int currentLine;

    final int previousStart;

    final int previousEnd;

    final int previousLine;

    /**
     * Blame node of the previous version that the previous-side lines refer to.
     */
    final BlameNode previousNodes;

    @Override
    public String toString() {
        return "Extension{" + "currentStart=" + this.currentStart + ", currentEnd=" + this.currentEnd + ", currentLine=" + this.currentLine + ", previousStart=" + this.previousStart + ", previousEnd=" + this.previousEnd + ", previousLine=" + this.previousLine + ", previousNodes=" + this.previousNodes + '}';
    }

    /**
     * Only the seventh constructor parameter, previousNodes, is checked, so the message names
     * argument "6".
     */
    private static void $$$reportNull$$$0(int index) {
        Object[] args = new Object[1];
        switch (index) {
            default:
                args[0] = "6";
                break;
        }

        String pattern;
        switch (index) {
            default:
                pattern = "Argument %s for @NotNull parameter must not be null";
                break;
        }

        String message = String.format(pattern, args);
        switch (index) {
            default:
                throw new IllegalArgumentException(message);
        }
    }
}
