/*
 * Runs a search over a TextView one line at a time and leaves matching within a line to findMatch,
 * which returns a line-relative start and length. selectNext and selectPrevious each try one
 * search from the current selection. If that fails, they try a single search over the whole text,
 * and a match found this way goes to host.runSelection instead of being selected directly. When
 * nothing fits, they call host.notifyNotFound.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SearchBase {
    private final SearchHost host;

    public abstract boolean matchesExactly(@NotNull String item);
    public abstract @NotNull String expand(@NotNull String replace);
    protected abstract @Nullable Point findMatch(String line, int column, boolean backward);

    protected SearchBase(@NotNull SearchHost host) {
        this.host = host;
    }

    public void selectNext(@NotNull TextView view) {
        int totalCount = view.getCharCount();
        Point currentRange = view.getSelection();

        // The lower end of the selection is used, whichever way round getSelection reports it.
        int currentOffset = Math.min(currentRange.x, currentRange.y);

        // The exclude search takes matches starting before the cursor column on its line, or any
        // match on an earlier line, nearest first.
        Point nextRange = searchBackward(view, currentOffset, true);
        if (nextRange != null) {
            applySelection(view, nextRange);
            return;
        }

        // The wrap-around search starts on the last line with no column limit, so it finds the
        // last match in the text.
        Point prevRange = searchBackward(view, totalCount, false);
        if (prevRange == null) {
            host.notifyNotFound();
            return;
        }

        final Point finalPrevRange = prevRange;
        final int finalOffset = currentOffset;
        // The wrapped match is used only when RangeUtils.isInRange accepts these bounds; it is
        // applied later through the host with toEnd false.
        if (RangeUtils.isInRange(finalOffset + 1, prevRange.x, totalCount)) {
            host.runSelection(false, () -> applySelection(view, finalPrevRange));
            return;
        }

        host.notifyNotFound();
    }

    public void selectPrevious(@NotNull TextView view) {
        Point currentRange = view.getSelection();
        Assert.isTrue(currentRange.x <= currentRange.y);

        int initialOffset;
        int finalOffset;
        // An empty selection searches from the caret, so a match starting exactly there can be
        // found. Otherwise the search starts at the selection end, which skips the selected match:
        // selection 10..13 searches from 13.
        if (currentRange.x == currentRange.y) {
            initialOffset = currentRange.x;
            finalOffset = initialOffset - 1;
        } else {
            initialOffset = currentRange.y;
            finalOffset = initialOffset - 1;
        }

        Point previousRange = findForward(view, initialOffset);
        if (previousRange != null) {
            applySelection(view, previousRange);
            return;
        }

        Point firstRange = searchForward(view, 0, false);
        if (firstRange == null) {
            host.notifyNotFound();
            return;
        }

        final Point finalFirstRange = firstRange;
        if (RangeUtils.isInRange(0, firstRange.x, finalOffset)) {
            // A wrapped match equal to the current selection is refused, since selecting it again
            // would not move anything.
            boolean isSelected = isSelected(currentRange, firstRange);
            if (!isSelected) {
                host.runSelection(true, () -> applySelection(view, finalFirstRange));
                return;
            }
        }

        host.notifyNotFound();
    }

    public @Nullable Point findForward(@NotNull TextView view, int start) {
        Point nextRange = searchForward(view, start, true);
        return nextRange;
    }

    private void applySelection(TextView view, Point range) {
        // Converts start and length into an end offset: the match (5, 3) selects 5 to 8.
        view.setSelection(range.x, range.x + range.y);
    }

    private boolean isSelected(Point selectionPoints, Point matchPoints) {
        if (selectionPoints.x == matchPoints.x) {
            if (selectionPoints.y == matchPoints.x + matchPoints.y) {
                return true;
            }
        }
        return false;
    }

    private @Nullable Point searchForward(TextView view, int start, boolean exclude) {
        int startLineNo = view.getLineAtOffset(start);
        if (startLineNo == -1) {
            return null;
        }

        // Only the first line is limited by the start column; -1 lets findMatch scan a whole line,
        // and the loop resets it for every later line.
        int lineOffset = -1;
        if (exclude) {
            int startLineOffset = view.getOffsetAtLine(startLineNo);
            lineOffset = start - startLineOffset;
        }

        int totalLineCount = view.getRowCount();
        for (int lineNo = startLineNo; lineNo < totalLineCount; lineNo = lineNo + 1) {
            String line = view.getRowName(lineNo);
            Point match = findMatch(line, lineOffset, false);
            if (match != null) {
                // Columns are line-relative; adding the line start makes them text offsets, so
                // column 2 on a line starting at 40 gives 42.
                int lineStartOffset = view.getOffsetAtLine(lineNo);
                match.x = match.x + lineStartOffset;
                return match;
            }
            lineOffset = -1;
        }
        return null;
    }

    private @Nullable Point searchBackward(TextView view, int start, boolean exclude) {
        int startLineNo = view.getLineAtOffset(start);
        if (startLineNo == -1) {
            return null;
        }

        int lineOffset = -1;
        if (exclude) {
            int startLineOffset = view.getOffsetAtLine(startLineNo);
            lineOffset = start - startLineOffset;
        }

        for (int lineNo = startLineNo; lineNo >= 0; lineNo = lineNo - 1) {
            String line = view.getRowName(lineNo);
            Point match = findMatch(line, lineOffset, true);
            if (match != null) {
                int lineStartOffset = view.getOffsetAtLine(lineNo);
                match.x = match.x + lineStartOffset;
                return match;
            }
            lineOffset = -1;
        }
        return null;
    }
}
