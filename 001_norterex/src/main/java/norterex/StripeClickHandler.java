/*
 * Turns a click on a change stripe into a caret move. The change's start line on one side is set
 * as the caret segment in the diff, then the unified view reveals that item and takes focus. When
 * there is no diff, the click does nothing.
 */
package norterex;

import java.util.List;

class StripeClickHandler implements ChangeStripeListener {
    private final boolean isLeft;

    private final DiffPanel owner;
    final UnifiedDiffView panel;

    public StripeClickHandler(UnifiedDiffView panel, boolean isLeft, DiffPanel owner) {
        this.panel = panel;
        this.isLeft = isLeft;
        this.owner = owner;
    }

    public void selectStripe(ChangeSpan change) {
        DiffView diff = owner.getDiff();
        if (diff == null)
            return;

        // For a left handler, a change with zero left lines falls back to the right side. Only the
        // local copy changes; the field keeps its value.
        boolean isLeft = this.isLeft;
        if (isLeft && (change.lengthFor(ComparisonSide.of(isLeft)) == 0))
            isLeft = false;

        int lineIndex = change.startFor(ComparisonSide.of(isLeft));
        diff.setSegment(ComparisonSide.of(isLeft), SplitDiffPane.caretKey, lineIndex, false);
        // A negative index means the caret key is not in the filtered model, so nothing is
        // revealed or focused.
        int itemIndex = diff.getModel().indexOfFilter(SplitDiffPane.caretKey);
        if (itemIndex >= 0) {
            List segments = panel.model != null ? panel.model.getItems(itemIndex) : null;
            panel.revealLine(itemIndex, null, null, segments);
            panel.textWidget.setFocus();
        }
    }

    @Override
    public void changeStripeClicked(Object userData) {
        selectStripe((ChangeSpan) userData);
    }
}
