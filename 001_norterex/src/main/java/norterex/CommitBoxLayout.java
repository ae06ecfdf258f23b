/*
 * Lays out the commit box, placing the commit editor at the top with a one-pixel inset for the
 * border painted by LocalCommitPanel, the target combo directly below it across the full width,
 * and the mini log rows drawn beneath. Example: height 300, editor control 100 (editor state 80)
 * and combo 20 give miniMax 300-122-20=158. With 10 commits of 20 px, MiniLog.computeOffset
 * returns 142, so commitHeight is max(122, 122)-2=120: the editor sits at y 1 with height 120 and
 * the combo at y 122 with height 20, ending at 142 where the rows start. Calling computeOffset
 * also sets the mini log's paint and hit-test origin.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

class CommitBoxLayout extends Layout {

    final Control left;
    final Control right;
    final LocalCommitPanel panel;

    CommitBoxLayout(LocalCommitPanel owner, Control left, Control right) {
        this.panel = owner;
        this.left = left;
        this.right = right;
    }

    @Override
    protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
        // The preferred size adds 2 px for the editor border and reserves the mini log's preferred
        // row height.
        final Point leftSize = Sizes.computeSize(left, flushCache);
        final Point rightSize = Sizes.computeSize(right, flushCache);
        final int miniHeight = panel.miniLog.getContentHeight();
        return new Point(
                Math.max(leftSize.x + 2, rightSize.x),
                leftSize.y + 2 + rightSize.y + miniHeight);
    }

    @Override
    protected void layout(Composite composite, boolean flushCache) {
        final Point bounds = composite.getSize();
        final Point leftComboSize = Sizes.computeSize(left, flushCache);
        final int editorHeight = panel.commitPanel.getViewState();
        final int leftHeight = Math.max(editorHeight, leftComboSize.y);

        final Point comboSize = Sizes.computeSize(right, flushCache);
        final int topComboHeight = leftComboSize.y + 2 + comboSize.y;
        final int bottomComboY = leftHeight + 2 + comboSize.y;
        final int miniMax = Math.max(0, bounds.y - bottomComboY - comboSize.y);
        final int miniLogY = panel.miniLog.computeOffset(bounds.y, miniMax);

        final int commitWidth = IntMath.maxOf3(bounds.x, leftComboSize.x + 2, comboSize.x);
        final int commitHeight = Math.max(topComboHeight, miniLogY - comboSize.y) - 2;

        Sizes.setBounds(1, 1, commitWidth - 2, commitHeight, left);
        Sizes.setBounds(0, commitHeight + 2, commitWidth, comboSize.y, right);

        composite.redraw();
    }
}
