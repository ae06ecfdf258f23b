/*
 * Holds one side's text as TextLines, together with whitespace, case and comment switches and a
 * LineEndingType. isPlainComparison is true only when all three switches are off.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class TextComparisonOptions {
    final TextLines lines;

    final boolean trimWhitespace;

    private final boolean ignoreCase;

    private final boolean ignoreComments;

    final LineEndingType pathFilter;

    public TextComparisonOptions(List lines, boolean trimWhitespace, boolean ignoreCase, boolean ignoreComments, @NotNull LineEndingType pathFilter) {
        this.ignoreComments = ignoreComments;
        this.pathFilter = pathFilter;
        // An empty list, or one whose last entry has a line separator, gets an empty trailing
        // entry. The entry is added to a new ArrayList, so the caller's list is left unchanged; an
        // empty input becomes a single empty line.
        if (lines.isEmpty() || LineEndingType.hasLineSeparator((String)lines.getLast())) {
            lines = new ArrayList(lines);
            lines.add("");
        }

        this.lines = TextLines.fromList(lines);
        this.trimWhitespace = trimWhitespace;
        this.ignoreCase = ignoreCase;
    }

    public @NotNull TextLines getLines() {
        TextLines lines = this.lines;
        return lines;
    }

    public boolean isTrimWhitespace() {
        return this.trimWhitespace;
    }

    public boolean isIgnoreCase() {
        return this.ignoreCase;
    }

    public boolean isIgnoreComments() {
        return this.ignoreComments;
    }

    public boolean isPlainComparison() {
        return (!this.trimWhitespace && !this.ignoreCase && !this.ignoreComments);
    }
}
