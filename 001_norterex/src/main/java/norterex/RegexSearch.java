/*
 * Searches one line with a compiled regular expression. It keeps the last Matcher it used so that
 * expand can build replacement text from that match. Because of this, expand must follow a
 * findMatch or matchesExactly call that found a match.
 */
package norterex;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RegexSearch extends SearchBase {
    private final Pattern pattern;
    /**
     * Replaced on every findMatch and matchesExactly call, and read by expand.
     */
    private Matcher matcher;

    public RegexSearch(@NotNull Pattern pattern, @NotNull SearchHost host) {
        super(host);

        this.pattern = pattern;
    }

    @Override
    public @Nullable Point findMatch(String line, int column, boolean backward) {
        int startOffset;
        if (backward) {
            // Count the matches before the column, then re-run to stop on the last of them.
            int matchCount = 0;
            matcher = pattern.matcher(line);
            while (matcher.find()) {
                startOffset = matcher.start();
                // With a column given, counting stops at the first match starting at or after it;
                // a negative column counts every match in the line.
                if (column >= 0) {
                    if (startOffset >= column) {
                        break;
                    }
                }
                matchCount = matchCount + 1;
            }

            if (matchCount == 0) {
                return null;
            }

            // A fresh matcher replays the same non-overlapping matches, so matchCount finds land
            // on the last match before the column; fewer found raises BugException.
            matcher = pattern.matcher(line);
            for (int index = 0; index < matchCount; index = index + 1) {
                boolean isFound = matcher.find();
                if (!isFound) {
                    throw new BugException();
                }
            }

            startOffset = matcher.start();
            int matchLength = matcher.end() - startOffset;
            return new Point(startOffset, matchLength);
        } else {
            matcher = pattern.matcher(line);

            // An empty match right at the start column is only accepted when no column was given.
            boolean acceptEmpty = column < 0;
            int startColumn = Math.max(column, 0);

            // Example: pattern "a*" on "bab" from column 0 first finds an empty match at 0, which
            // is refused; find(1) then yields "a" at 1 with length 1.
            for (int currentColumn = startColumn; matcher.find(currentColumn); currentColumn = currentColumn + 1) {
                startOffset = matcher.start();
                int matchLength = matcher.end() - startOffset;
                if (startOffset > currentColumn || matchLength > 0 || acceptEmpty) {
                    return new Point(startOffset, matchLength);
                }

                int textLength = line.length();
                // The empty match at the line end is the last candidate; find(int) rejects a start
                // beyond the length.
                if (currentColumn == textLength) {
                    break;
                }
            }
            return null;
        }
    }

    @Override
    public boolean matchesExactly(@NotNull String item) {
        if (item.isEmpty()) {
            return false;
        }

        // matches() needs the whole item to match and leaves the matcher set for expand, with
        // start 0.
        matcher = pattern.matcher(item);
        boolean isMatching = matcher.matches();
        return isMatching;
    }

    @Override
    public @NotNull String expand(@NotNull String replace) {
        // appendReplacement writes the text before the match and then the expanded replacement.
        // Example: match "abc" at 3 in "xx abc" with "[$0]" gives "xx [abc]", and substring(3)
        // leaves "[abc]".
        int startOffset = matcher.start();

        StringBuilder output = new StringBuilder();
        matcher.appendReplacement(output, replace);
        String outputText = output.toString();
        String expandedText = outputText.substring(startOffset);
        return expandedText;
    }
}
