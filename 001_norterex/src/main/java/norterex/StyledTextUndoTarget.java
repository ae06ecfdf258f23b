/*
 * Connects an UndoStack to a StyledText. A PendingChangeListener on the content feeds user edits
 * in, and the stack's text access goes through readText and writeText.
 */
package norterex;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;

public class StyledTextUndoTarget extends UndoStack {
    private final StyledText text;

    boolean applyingEdit;

    public StyledTextUndoTarget(@NotNull StyledText text) {
        super(Integer.MAX_VALUE);
        this.text = text;

        bindTo(text);

        text.getContent().addTextChangeListener(new PendingChangeListener(this));
    }

    /**
     * An entry may be undone only when the caret lies within its range or the selection equals
     * that range exactly; otherwise the range is selected and false is returned. E.g. for an entry
     * at offset 10 with length 5, a selection of 10–15 allows it, while a caret at 30 first
     * selects 10–15.
     */
    @Override
    protected boolean canUndoEntry(UndoEntry entry) {
        boolean ok;

        Point withinSelection = this.text.getSelection();
        if (withinSelection.x == withinSelection.y) {
            ok = RangeUtils.isInRange(entry.offset, withinSelection.x, entry.offset + entry.length);
        } else {
            ok = withinSelection.x == entry.offset && withinSelection.y == entry.offset + entry.length;
        }

        if (!ok) {
            this.text.setSelection(entry.offset, entry.offset + entry.length);
        }

        return ok;
    }

    @NotNull
    @Override
    protected String readText(int offset, int count) {
        // The char count is read up front only so it can be reported if the range is rejected.
        int nch = this.text.getCharCount();
        try {
            return this.text.getTextRange(offset, count);
        } catch (IllegalArgumentException e) {
            throw new LocalizedException(offset + " " + count + " " + nch, e);
        }
    }

    @Override
    protected void writeText(int start, int end, @NotNull String text) {
        // Set so PendingChangeListener ignores this write; the finally block clears it even if the
        // replacement fails.
        this.applyingEdit = true;
        try {
            this.text.replaceTextRange(start, end, text);
            // The written text ends up selected, e.g. writing "abc" at 4 selects 4–7.
            this.text.setSelection(start, start + text.length());
        } finally {
            this.applyingEdit = false;
        }
    }

    @Override
    protected boolean isUndoAllowed() {
        return this.text.isEnabled() && this.text.getEditable();
    }
}
