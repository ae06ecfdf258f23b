/*
 * Vertical header panel whose icon is the owner's confidence marker, painted by
 * BlameMatchPopup.paintMarker.
 */
package norterex;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

class GraphIconPainter extends VerticalHeaderPanel {
    final BlameFrame owner;

    GraphIconPainter(BlameFrame owner, String name, boolean evenBackground, Action foregroundIcon, Composite composite) {
        super(name, evenBackground, foregroundIcon, composite);
        this.owner = owner;
    }

    @Override
    protected Point measureIcon(int availableHeight) {
        // Reserves a square as wide as the available height.
        return new Point(availableHeight, availableHeight);
    }

    @Override
    protected int drawIcon(int x, int y, int availableWidth, int availableHeight, GC gc) {
        // Uses the smaller side so the square marker fits either way, e.g. 20 wide and 16 high
        // gives 16.
        int iconSize = Math.min(availableWidth, availableHeight);
        BlameMatchPopup.paintMarker(this.owner.model.getConfidence(), x, y, iconSize, gc, getPanel());
        return 0;
    }
}
