/*
 * Arranges the selector panel as a top row with the tree filling the space below it. The filter
 * control sits at the left of the row. When they are visible, the status label is packed at the
 * right edge and the clear button to its left, each followed by a gap of the minimum dialog width
 * times the DPI factor. Every row item is vertically centred in the tallest item's height. Both
 * computeSize and layout call measure first, so the cached sizes match the controls' current
 * state.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

class FilterLayout extends Layout {
    private Point filterSize;
    private Point statusSize;
    private Point buttonSize;
    private Point treeSize;
    final Control filterControl;
    final RepositorySelector owner;

    FilterLayout(RepositorySelector owner, Control text) {
        this.owner = owner;
        this.filterControl = text;
    }

    protected Point computeSize(Composite composite, int wHint, int hHint, boolean changed) {
        measure(changed);
        int dpi = WidgetUtils.getDpiFactorOf(composite);
        DialogMetrics metrics = DialogMetrics.getDefaults();
        // The preferred width is the larger of the top row and the tree. For example, filter 200 +
        // gap 4×1 + status 16 + button 24 = 244, against a tree of 300, gives 300.
        int width = Math.max(this.filterSize.x + (metrics.getMinWidth() * dpi) + this.statusSize.x + this.buttonSize.x, this.treeSize.x);
        // The height is the tallest row item, plus the scaled minimum height, plus the tree
        // height.
        int height = Math.max(this.filterSize.y, Math.max(this.statusSize.y, this.buttonSize.y)) + (metrics.getMinHeight() * dpi) + this.treeSize.y;
        return new Point(width, height);
    }

    protected void layout(Composite composite, boolean changed) {
        measure(changed);
        Rectangle clientArea = composite.getClientArea();
        int dpi = WidgetUtils.getDpiFactorOf(composite);
        DialogMetrics metrics = DialogMetrics.getDefaults();
        int maxItemHeight = Math.max(this.filterSize.y, Math.max(this.statusSize.y, this.buttonSize.y));
        int top = maxItemHeight + (metrics.getMinHeight() * dpi);
        // The tree gets the full width below the row; a 30 px row with a minimum height of 5 at
        // factor 1 puts the tree at y + 35.
        Sizes.setBounds(clientArea.x, clientArea.y + top, clientArea.width, clientArea.height - top, this.owner.treeViewer.getControl());
        int filterWidth = clientArea.width;
        if (this.owner.statusLabel.getVisible()) {
            // Items are placed right to left, and the filter takes what remains. With width 400,
            // status 16 and gap 4, the status sits at x = 384 and 380 is left for the button and
            // filter.
            int left = filterWidth - this.statusSize.x;
            placeCentered(clientArea.x + left, clientArea.y, this.statusSize.x, this.statusSize.y, maxItemHeight, this.owner.statusLabel);
            filterWidth = left - (metrics.getMinWidth() * dpi);
        }
        if (this.owner.clearButton.getVisible()) {
            int left2 = filterWidth - this.buttonSize.x;
            placeCentered(clientArea.x + left2, clientArea.y, this.buttonSize.x, this.buttonSize.y, maxItemHeight, this.owner.clearButton);
            filterWidth = left2 - (metrics.getMinWidth() * dpi);
        }
        // Hidden items take no space, so the filter can span the whole width.
        placeCentered(clientArea.x, clientArea.y, filterWidth, this.filterSize.y, maxItemHeight, this.filterControl);
    }

    // Centers the control vertically within the row height.
    private void placeCentered(int x, int y, int width, int height, int smallInset, Control text) {
        // With a row of 30 and a control of 20, the control is placed 5 px down.
        Sizes.setBounds(x, y + ((smallInset - height) / 2), width, height, text);
    }

    /**
     * Re-measures all four controls, passing changed through to each measurement.
     */
    private void measure(boolean changed) {
        this.filterSize = Sizes.computeSize(this.filterControl, changed);
        this.statusSize = Sizes.computeSize(this.owner.statusLabel, changed);
        this.buttonSize = Sizes.computeSize(this.owner.clearButton, changed);
        this.treeSize = Sizes.computeSize(this.owner.treeViewer.getControl(), changed);
    }
}
