package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A view on the lines of a diff result: the left, the right or the unified side.
 * <p>
 * Each view line maps to a merged line, which provides the line numbers of both sides.
 */
public interface LineView {
    int size();

    /**
     * Number of lines from the left side.
     */
    int leftCount();

    /**
     * Number of lines from the right side.
     */
    int rightCount();

    /**
     * The line number on the left side, or -1 if the left side misses this line.
     */
    int leftLineNumber(final int index);

    /**
     * The line number on the right side, or -1 if the right side misses this line.
     */
    int rightLineNumber(final int index);

    /**
     * The merged line index of the given view line.
     */
    int sourceIndex(final int index);

    String text(final int index);

    @NotNull
    Object[] annotations(final int index);
}
