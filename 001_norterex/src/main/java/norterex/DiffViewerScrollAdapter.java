/*
 * Adapts one side's DiffViewer and its StyledText to ScrollSyncPane, so the scroll synchronizer
 * can read and set pixel offsets and line geometry and find the change at each line. The owning
 * pane assigns diffModel and comparison after construction and again when the comparison changes.
 * The change lookups read those fields and use the viewer's side to pick left or right data.
 * Scrolls made through setScrollOffset are reported back through the change listener.
 */
package norterex;

import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.custom.StyledText;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class DiffViewerScrollAdapter implements ScrollSyncPane {
    @NotNull
    final DiffViewer host;
    private final Consumer changeListener;
    final StyledText text;
    LineMaps diffModel;
    DiffView comparison;

    public DiffViewerScrollAdapter(DiffViewer host, Consumer changeListener) {
        this.text = host.getTextWidget();
        this.host = host;
        this.changeListener = changeListener;
    }

    @Override
    public int getViewportHeight() {
        return this.text.getClientArea().height;
    }

    @Override
    public int getLineHeight() {
        return this.text.getLineHeight();
    }

    @Override
    public boolean isActive() {
        return this.text.isVisible();
    }

    @Override
    public int getScrollOffset() {
        return this.text.getTopPixel();
    }

    @Override
    public void setScrollOffset(int newPixel) {
        // The listener fires only when scrollIntoView returns true; a false result notifies no
        // one.
        if (this.host.scrollIntoView(newPixel)) {
            this.changeListener.accept(this);
        }
    }

    @Override
    public int getMaxScrollOffset() {
        // Total content height minus the visible height, clamped at zero. For example, 100 lines
        // of height 15 with spacing 1 in a 400-pixel area give 1600 - 400 = 1200.
        return Math.max(0, this.text.getLineCount() * (this.text.getLineHeight() + this.text.getLineSpacing()) - this.text.getClientArea().height);
    }

    @Override
    public int getLineTop(int index, boolean scrolled) {
        int result = index > 0 ? index * this.getLineSpan(0, true) : 0;
        if (scrolled) {
            result -= this.text.getTopPixel();
        }

        return result;
    }

    @Override
    public int getLineSpan(int index, boolean includeSpacing) {
        return this.text.getLineHeight() + (includeSpacing ? this.text.getLineSpacing() : 0);
    }

    @Override
    @Nullable
    public Integer findLineAt(int index) {
        int lineCount = this.text.getLineCount();
        // The argument is passed to StyledText as a y position, and any resulting index past the
        // last line is reported as null.
        int lineIndex = this.text.getLineIndex(index);
        if (lineIndex >= lineCount) {
            return null;
        }
        return lineIndex;
    }

    public Integer startLine(ChangeSpan change) {
        return change.startFor(this.host.getSide());
    }

    public Integer endLine(ChangeSpan change) {
        return change.endFor(this.host.getSide());
    }

    @Override
    public boolean isReady() {
        // Ready means the current model holds at least one change span.
        return this.diffModel.lines.size() > 0;
    }

    @Nullable
    public ChangeSpan getPreviousChange(ChangeSpan change) {
        // A null change is accepted only when the text is empty, and that is asserted.
        if (change == null) {
            Assertions.assertTrue(this.host.getTextWidget().getText().equals(""));
            return null;
        } else {
            int index = this.diffModel.lines.indexOf(change);
            Assertions.assertTrue(index >= 0);
            if (index >= 1) {
                ChangeSpan previous = this.diffModel.lines.get(index - 1);
                // Only a directly preceding span that covers zero lines on this side is returned;
                // any other predecessor gives null.
                if (previous.lengthFor(this.host.getSide()) == 0) {
                    return previous;
                }
            }

            return null;
        }
    }

    @Override
    @Nullable
    public ChangeSpan getKeyAt(int lineIndex) {
        // lineIndex must lie within this side's map; lines that no change covers map to null.
        return this.host.getSide().isLeft() ? this.diffModel.leftMap[lineIndex] : this.diffModel.rightMap[lineIndex];
    }

    @Nullable
    public List getLinesAt(int lineIndex) {
        return this.getSideState().getItems(lineIndex);
    }

    private ChangeLineSource getSideState() {
        return this.comparison.getSideState(this.host.getSide());
    }

    @Override
    @Nullable
    public Object getParentKey(Object element) {
        return this.getPreviousChange((ChangeSpan)element);
    }

    @Override
    public Integer getStartLine(Object element) {
        return this.endLine((ChangeSpan)element);
    }

    @Override
    public Integer getEndLine(Object element) {
        return this.startLine((ChangeSpan)element);
    }
}
