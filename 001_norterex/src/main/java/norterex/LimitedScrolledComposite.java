/*
 * ScrolledComposite, used for the integrate dialog's info panel, whose size request is clipped on
 * each axis against the bounds of the whole display rather than a single monitor.
 */
package norterex;

import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

class LimitedScrolledComposite extends ScrolledComposite {
    LimitedScrolledComposite(IntegrateMainDialog dialog, Composite parent, int style) {
        super(parent, style);
    }

    // Limits the preferred size to half of the display in each direction.
    @Override
    public Point computeSize(int wHint, int hHint, boolean changed) {
        Point point = super.computeSize(wHint, hHint, changed);
        Rectangle bounds = this.getDisplay().getBounds();
        // On a 1920 by 1080 display, a request of 1500 by 300 becomes 960 by 300; smaller requests
        // pass unchanged.
        if (point.x > bounds.width / 2) {
            point.x = bounds.width / 2;
        }

        if (point.y > bounds.height / 2) {
            point.y = bounds.height / 2;
        }

        return point;
    }
}
