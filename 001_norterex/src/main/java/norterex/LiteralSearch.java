/*
 * Finds a fixed string inside one line of text, returning a Point whose x is the start column and
 * whose y is the match length. The pattern and each searched line pass through normalizeCase with
 * the same flag before they are compared, and replacement text is used as given.
 */
package norterex;

import java.util.Locale;

import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LiteralSearch extends SearchBase {
    private final String pattern;
    private final boolean ignoreCase;

    public LiteralSearch(@NotNull String pattern, boolean ignoreCase, @NotNull SearchHost host) {
        super(host);

        this.pattern = normalizeCase(pattern, ignoreCase);
        this.ignoreCase = ignoreCase;
    }

    @Override
    public @Nullable Point findMatch(String line, int column, boolean backward) {
        String inputText = normalizeCase(line, ignoreCase);

        // A negative column searches the whole line, giving the first occurrence forward or the
        // last one backward.
        int inputStartOffset = -1;
        if (column < 0) {
            if (backward) {
                inputStartOffset = inputText.lastIndexOf(pattern);
            } else {
                inputStartOffset = inputText.indexOf(pattern);
            }
        } else if (backward) {
            // A backward search wants a match starting strictly before column, and none can start
            // before 0.
            if (column == 0) {
                return null;
            }

            // Example: with "abab", pattern "ab" and column 2, lastIndexOf("ab", 1) gives 0, so
            // the match at 2 is skipped.
            inputStartOffset = inputText.lastIndexOf(pattern, column - 1);
        } else {
            inputStartOffset = inputText.indexOf(pattern, column);
        }

        if (inputStartOffset < 0) {
            return null;
        }

        int inputLength = pattern.length();
        // y holds the length, not an end offset; SearchBase adds the two to get the selection end.
        return new Point(inputStartOffset, inputLength);
    }

    @Override
    public boolean matchesExactly(@NotNull String item) {
        // An empty item is rejected before any comparison, even when the pattern is empty too.
        if (item.isEmpty()) {
            return false;
        }

        String normalizedItem = normalizeCase(item, ignoreCase);
        return normalizedItem.equals(this.pattern);
    }

    @Override
    public @NotNull String expand(@NotNull String replace) {
        // A literal pattern has no groups to substitute, so the replacement comes back unchanged.
        return replace;
    }

    // A true flag keeps the text unchanged; otherwise it is lower-cased.
    private String normalizeCase(String item, boolean ignoreCase) {
        if (ignoreCase) {
            return item;
        } else {
            return item.toLowerCase(Locale.ROOT);
        }
    }
}
