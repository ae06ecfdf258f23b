package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;

/**
 * Mouse-down handling that selects whole rows of an editor: a click selects the clicked row, a
 * shift-click extends the selection row-wise from its start to the clicked row.
 */
final class RowSelectionSupport implements Listener {
    private final StyledText text;

    static RowSelectionSupport create(@NotNull LineTextEditor editor) {
        return new RowSelectionSupport(editor.getTextWidget());
    }

    private RowSelectionSupport(@NotNull StyledText text) {
        this.text = text;
    }

    @Override
    public void handleEvent(Event event) {
        // Only presses of the first mouse button are handled.
        if (event.type != SWT.MouseDown || event.button != 1 || text.getLineCount() == 0) {
            return;
        }
        // The index is always a valid row; a click below the text gives the last row.
        int line = text.getLineIndex(event.y);
        int start = text.getOffsetAtLine(line);
        // The row's text without its line break, so that the caret stays on the clicked row.
        int end = start + text.getLine(line).length();
        if ((event.stateMask & SWT.SHIFT) != 0) {
            Point selection = text.getSelection();
            // The anchor is the start of the row holding the current selection start, so the
            // extended selection begins at a whole row.
            int anchor = text.getOffsetAtLine(text.getLineAtOffset(selection.x));
            // min and max only grow the selection: with rows 3–5 selected, shift-clicking row 1
            // selects rows 1–5.
            text.setSelection(Math.min(anchor, start), Math.max(selection.y, end));
        } else {
            text.setSelection(start, end);
        }
    }
}
