package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates the comparison input from the two read sides and what was worked out for them.
 */
@FunctionalInterface
public interface CreateOptions {
    /**
     * @param leftEditable   Whether merging into the left side is possible.
     * @param rightEditable  Whether merging into the right side is possible.
     * @param editIssue      Why the comparison is not editable. (Optional)
     * @param leftDetected   End-of-line type detected on the left side.
     * @param rightDetected  End-of-line type detected on the right side.
     * @param leftEnding     End-of-line type of the left side, the given one before the detected.
     * @param rightEnding    End-of-line type of the right side, the given one before the detected.
     * @param skipFileInfo   Skip file info completely (for creation).
     */
    @NotNull
    DiffRequest createFileContents(
        @NotNull TextComparisonOptions left,
        @NotNull TextComparisonOptions right,
        boolean leftEditable,
        boolean rightEditable,
        @Nullable String editIssue,
        @Nullable WriterFactory leftWriter,
        @Nullable WriterFactory rightWriter,
        @Nullable LineSeparator leftSeparator,
        @Nullable LineSeparator rightSeparator,
        @NotNull LineEndingType leftDetected,
        @NotNull LineEndingType rightDetected,
        @NotNull LineEndingType leftEnding,
        @NotNull LineEndingType rightEnding,
        boolean skipFileInfo
    );
}
