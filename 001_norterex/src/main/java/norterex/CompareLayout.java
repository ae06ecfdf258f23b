/*
 * Arranges CommitComparePanel's children. While the swap button is visible, the merge-base text
 * and the button share a row at the bottom. The two commit panes fill the rest: side by side when
 * the width holds both preferred widths, stacked otherwise. Margins are DialogMetrics default
 * values multiplied by the DPI factor stored in gap.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

class CompareLayout extends Layout {
    private final int gap;
    final Composite topPane;
    final Composite bottomPane;

    final CommitComparePanel owner;

    CompareLayout(CommitComparePanel panel, Composite topPane, Composite bottomPane) {
        owner = panel;
        this.topPane = topPane;
        this.bottomPane = bottomPane;
        // gap is the DPI factor used to scale the DialogMetrics values, not a pixel count.
        gap = WidgetUtils.getDpiFactorOf(owner.container);
    }

    /**
     * The width is the largest of the top pane, the bottom pane plus 1 for the separator, and the
     * bottom row. The height is the taller pane plus two vertical margins and the row.
     */
    protected Point computeSize(Composite composite, int hint, int w, boolean changed) {
        Point titleSize = Sizes.preferredSize(owner.mergeBaseText, changed);
        Point buttonSize = Sizes.preferredSize(owner.swapButton, changed);
        Point topSize = Sizes.preferredSize(topPane, changed);
        Point bottomSize = Sizes.preferredSize(bottomPane, changed);
        return new Point(
                IntMath.maxOf3(
                        topSize.x,
                        bottomSize.x + 1,
                        titleSize.x + DialogMetrics.getDefaults().getMinWidth() * gap +
                                buttonSize.x + 2 * DialogMetrics.getDefaults().getGap() * gap
                ),
                Math.max(topSize.y, bottomSize.y) +
                        2 * DialogMetrics.getDefaults().getMinHeight() * gap +
                        Math.max(titleSize.y, buttonSize.y)
        );
    }

    protected void layout(Composite composite, boolean changed) {
        Point titleSize = Sizes.preferredSize(owner.mergeBaseText, changed);
        Point buttonSize = Sizes.preferredSize(owner.swapButton, changed);
        Point topSize = Sizes.preferredSize(topPane, changed);
        Point bottomSize = Sizes.preferredSize(bottomPane, changed);
        Point clientSize = composite.getSize();
        // Without the swap button, no row is placed: the panes take the full height, and the
        // merge-base text keeps whatever bounds it had.
        if (owner.swapButton.getVisible()) {
            int rowH = Math.max(titleSize.y, buttonSize.y);
            int margin = DialogMetrics.getDefaults().getGap() * gap;
            int verticalMargin = DialogMetrics.getDefaults().getMinHeight() * gap;
            // clientSize.y first becomes the row's bottom edge, one margin above the container's
            // bottom, then the height left for the panes. Example: height 500, margin 4 and rowH
            // 30 put the row bottom at 496 and leave 462 for the panes.
            clientSize.y -= verticalMargin;
            placeControl(owner.mergeBaseText, margin, clientSize.y, rowH, titleSize);
            placeControl(owner.swapButton, clientSize.x - buttonSize.x - margin, clientSize.y, rowH, buttonSize);
            clientSize.y -= rowH + verticalMargin;
        }
        // side by side if both panes fit, otherwise stacked
        if (clientSize.x >= topSize.x + bottomSize.x) {
            // One pixel column between the panes is left for the separator. Example: width 801
            // gives the top pane 0..399 and the bottom pane 401..800, with x=400 free.
            int half = clientSize.x / 2;
            Sizes.setBounds(0, 0, half, clientSize.y, topPane);
            Sizes.setBounds(half + 1, 0, clientSize.x - half - 1, clientSize.y, bottomPane);
        } else {
            int half = clientSize.y / 2;
            Sizes.setBounds(0, 0, clientSize.x, half, topPane);
            Sizes.setBounds(0, half + 1, clientSize.x, clientSize.y - half - 1, bottomPane);
        }
    }

    /**
     * Centres the control vertically in a row whose bottom edge is y. Example: rowH 30, h 20 and y
     * 496 give a top of 496-5-20 = 471.
     */
    private void placeControl(Control control, int left, int y, int rowH, Point size) {
        int w = size.x;
        int h = size.y;
        Sizes.setBounds(
                left,
                y - (rowH - h) / 2 - h,
                w,
                h,
                control
        );
    }
}
