package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

/**
 * The SWT layout that a GridBuilder installs on its composite; sizing and placing are left to the
 * builder.
 */
final class GridLayout extends Layout {
    private final GridBuilder grid;

    GridLayout(GridBuilder grid) {
        this.grid = grid;
    }

    /**
     * A hint other than SWT.DEFAULT replaces the computed size along its axis.
     */
    @Override
    protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
        // The builder computes the size without the hints, which are applied only afterwards.
        Point size = grid.computeSize(composite, flushCache);
        // For example, wHint 300 with a computed size of (120, 80) gives (300, 80).
        return new Point(wHint != SWT.DEFAULT ? wHint : size.x, hHint != SWT.DEFAULT ? hHint : size.y);
    }

    @Override
    protected void layout(Composite composite, boolean flushCache) {
        grid.layout(composite, flushCache);
    }

    @Override
    protected boolean flushCache(Control control) {
        // Whatever the builder answers for this control is passed straight back to SWT.
        return grid.clearLayoutData(control);
    }
}
