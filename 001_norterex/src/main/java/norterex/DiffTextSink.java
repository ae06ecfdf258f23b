package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Receives a two-way diff line by line. Line numbers are 1-based; -1 marks a missing line.
 */
public interface DiffTextSink {
    /**
     * A line that only the left side has.
     */
    void appendLeftLine(@NotNull String text, int lineNumber);

    /**
     * A line that only the right side has.
     */
    void appendRightLine(@NotNull String text, int lineNumber);

    /**
     * A row of an unchanged block; either text may be null.
     */
    void appendLeftRange(@Nullable String leftText, @Nullable String rightText, int leftLine, int rightLine);

    /**
     * A row of a modified block; either text may be null.
     */
    void appendRightRange(@Nullable String leftText, @Nullable String rightText, int leftLine, int rightLine);
}
