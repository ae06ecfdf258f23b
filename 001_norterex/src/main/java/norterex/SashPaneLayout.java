/*
 * Lays out a SashPane's visible controls in one row or column, with a sash of
 * SashPane.getSashWidth between neighbours. Each pass builds a fresh ControlSizer to split the
 * space along the pane's orientation by weight, while every control spans the full cross extent. A
 * maximized control instead fills the client area and the others are parked off-screen. Weights
 * live in each control's layout data; captureWeights and sash drags write pixel sizes back there.
 * Drag handling uses the control and sash lists stored by the last layout run, whose indexes line
 * up.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Sash;
import org.jetbrains.annotations.NotNull;

final class SashPaneLayout extends Layout {

    /**
     * Weights are kept as Integer layout data; no layout data or any other value counts as 0,
     * which WeightedSizer treats as wanting no extra space unless every weight is 0.
     */
    static int getWeight(Control control) {
        Object layoutData = control.getLayoutData();
        return layoutData instanceof Integer ? (Integer) layoutData : 0;
    }

    private static final Logger2 log = Log.getLogger("q.ui.sash.layout");

    private boolean debug;

    public SashPaneLayout() {
    }

    /**
     * Along the orientation the result is the sum of the preferred sizes plus one sash per gap,
     * e.g. widths 100 and 50 with a 3-pixel sash give 153; across it is the largest preferred
     * size. Borders are added on both sides, and a hint can only enlarge the result.
     */
    @Override
    protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
        dumpm(composite);
        SashPane sashPane = (SashPane) composite;
        int sashWidth = SashPane.getSashWidth(sashPane);
        List controlList = sashPane.getControls(true);
        int prefWidth;
        int prefHeight;
        if (sashPane.getOrientation() == SWT.HORIZONTAL) {
            prefWidth = createSizer(Sizes.WIDTH, controlList, sashWidth).getMinimumSize();
            prefHeight = getExtent(Sizes.HEIGHT, controlList, flushCache);
        } else {
            WeightedSizer sizer = createSizer(Sizes.HEIGHT, controlList, sashWidth);
            prefWidth = getExtent(Sizes.WIDTH, controlList, flushCache);
            prefHeight = sizer.getMinimumSize();
        }
        int borderWidth = sashPane.getBorderWidth();
        prefWidth += 2 * borderWidth;
        prefHeight += 2 * borderWidth;
        if (wHint != SWT.DEFAULT) {
            prefWidth = Math.max(wHint, prefWidth);
        }
        if (hHint != SWT.DEFAULT) {
            prefHeight = Math.max(hHint, prefHeight);
        }
        return new Point(prefWidth, prefHeight);
    }

    @Override
    protected boolean flushCache(Control control) {
        // Layout data may be flushed at any time.
        return true;
    }

    @Override
    protected void layout(Composite composite, boolean flushCache) {
        dumpm(composite);
        SashPane sashPane = (SashPane) composite;
        final Rectangle bounds = sashPane.getClientArea();
        Control maximizedControl = sashPane.getMaximizedControl();
        // This branch returns before setControls, so the stored control list and sash list keep
        // their state from the last normal run; SashPane.setMaximizedControl hides the sashes.
        if (maximizedControl != null) {
            Assertions.assertTrue(maximizedControl.getParent() == sashPane);
            List list = sashPane.getControls(true);
            for (Control item : (List<Control>) list) {
                if (item == maximizedControl) {
                    Sizes.setBounds(bounds.x, bounds.y, bounds.width, bounds.height, item);
                } else {
                    // Temporarily hide all controls but the maximized control, while maintaining their weight.
                    // When the maximized control will be removed again, all non-maximized controls will be
                    // automatically positioned again, based on their weight.
                    Sizes.setBounds(-200, -200, 0, 0, item);
                }
            }
            return;
        }
        int sashWidth = SashPane.getSashWidth(sashPane);
        List controls = sashPane.getControls(true);
        // Records the visible controls for this run and trims or grows the sash list to one fewer
        // than the controls, so sash i-1 sits between controls i-1 and i below.
        List sashes = sashPane.setControls(controls);
        if (sashPane.getOrientation() == SWT.HORIZONTAL) {
            // Controls never get less than the tallest preferred height, even if that overflows
            // the client area.
            var targetHeight = Math.max(bounds.height, getExtent(Sizes.HEIGHT, controls, false));
            // Example: preferred widths 50 and 50, weights 1 and 3, a 3-pixel sash and client
            // width 203 leave 200 pixels; 200*1/4=50 and 200*3/4=150, so control 0 sits at offset
            // 0, the sash at 50 and control 1 at 53 with width 150.
            int[] widths = createSizer(Sizes.WIDTH, controls, sashWidth).distribute(bounds.width);
            int x = bounds.x;
            for (int i = 0; i < widths.length; i++) {
                int width = widths[i];
                if (i > 0) {
                    var sash = (Sash) sashes.get(i - 1);
                    Sizes.setBounds(x, bounds.y, sashWidth, targetHeight, sash);
                    x += sashWidth;
                }
                var control = (Control) controls.get(i);
                Sizes.setBounds(x, bounds.y, width, targetHeight, control);
                x += width;
            }
        } else {
            var targetWidth = Math.max(bounds.width, getExtent(Sizes.WIDTH, controls, false));
            int[] heights = createSizer(Sizes.HEIGHT, controls, sashWidth).distribute(bounds.height);
            int y = bounds.y;
            for (int i = 0; i < heights.length; i++) {
                int height = heights[i];
                if (i > 0) {
                    var sash = (Sash) sashes.get(i - 1);
                    Sizes.setBounds(bounds.x, y, targetWidth, sashWidth, sash);
                    y += sashWidth;
                }
                var control = (Control) controls.get(i);
                Sizes.setBounds(bounds.x, y, targetWidth, height, control);
                y += height;
            }
        }
        if (debug) {
            log.info(WidgetUtils.dumpControlTree(composite, false, true));
        }
    }

    /**
     * Turns the current pixel sizes of the controls from the last layout run into their weights,
     * because applySizes stores each through ControlSizer.setSize as layout data. applySizes
     * asserts every size is above 0, so a control currently of size 0 fails here.
     */
    public void captureWeights(SashPane sashPane) {
        int sashWidth = SashPane.getSashWidth(sashPane);
        final boolean horizontal = sashPane.getOrientation() == SWT.HORIZONTAL;
        List controls = sashPane.getControlList();
        int[] sizes = new int[controls.size()];
        int idx = 0;
        for (Control control : (List<Control>) controls) {
            Point size = control.getSize();
            sizes[idx] = horizontal ? size.x : size.y;
            idx++;
        }
        createSizer(horizontal ? Sizes.WIDTH : Sizes.HEIGHT, controls, sashWidth).applySizes(sizes, controls);
    }

    /**
     * Handles a sash Selection event, where event.x or event.y is the drag target. The distance
     * from the sash's current location is moved between neighbours by WeightedSizer.shift, which
     * also stores the new sizes as weights; other sashes and all controls are then repositioned,
     * and the dragged sash's computed position is written back into the event so SWT places it
     * there.
     */
    public void onSashDrag(
            Event event, SashPane sashPane, boolean deferRedraw) {
        int sashWidth = SashPane.getSashWidth(sashPane);
        var sash = (Sash) event.widget;
        var currentPos = sash.getLocation();
        List sashes = sashPane.getSashList();
        int sashIdx = indexOfSash(sash, sashes);
        Assertions.assertTrue(sashIdx >= 0);
        boolean redrawSuspended = false;
        try {
            // Uses the last layout run's list because sashIdx indexes the sash list built in that
            // same run.
            List controls = sashPane.getControlList();
            Rectangle bounds = sashPane.getClientArea();
            if (sashPane.getOrientation() == SWT.HORIZONTAL) {
                int deltaX = event.x - currentPos.x;
                if (deltaX == 0) {
                    return;
                }
                var targetHeight = Math.max(bounds.height, getExtent(Sizes.HEIGHT, controls, false));
                WeightedSizer sizer = createSizer(Sizes.WIDTH, controls, sashWidth);
                int[] widths = getSizes(Sizes.WIDTH, controls);
                // shift changes widths in place. Example: widths 50 and 150, both preferring 50; a
                // drag of +30 gives 80 and 120, while +120 frees only 100 pixels, giving 150 and
                // 50, and the other 20 are dropped.
                sizer.shift(sashIdx, deltaX, widths);
                int x = bounds.x;
                for (int i = 0; i < widths.length; i++) {
                    int width = widths[i];
                    if (i > 0) {
                        var sash1 = (Sash) sashes.get(i - 1);
                        if (sash1 == sash) {
                            event.x = x;
                        } else {
                            redrawSuspended = moveControl(x, bounds.y, sash1, redrawSuspended, deferRedraw, sashPane);
                        }
                        x += sashWidth;
                    }
                    Control control = (Control) controls.get(i);
                    redrawSuspended = resizeControl(x, bounds.y, width, targetHeight, control, redrawSuspended, deferRedraw, sashPane);
                    x += width;
                }
            } else {
                int deltaY = event.y - currentPos.y;
                if (deltaY == 0) {
                    return;
                }
                int targetWidth = Math.max(bounds.width, getExtent(Sizes.WIDTH, controls, false));
                WeightedSizer sizer = createSizer(Sizes.HEIGHT, controls, sashWidth);
                int[] heights = getSizes(Sizes.HEIGHT, controls);
                sizer.shift(sashIdx, deltaY, heights);
                int y = bounds.y;
                for (int i = 0; i < heights.length; i++) {
                    int height = heights[i];
                    if (i > 0) {
                        Sash sash1 = (Sash) sashes.get(i - 1);
                        if (sash1 == sash) {
                            event.y = y;
                        } else {
                            redrawSuspended = moveControl(bounds.x, y, sash1, redrawSuspended, deferRedraw, sashPane);
                        }
                        y += sashWidth;
                    }
                    Control control = (Control) controls.get(i);
                    redrawSuspended = resizeControl(bounds.x, y, targetWidth, height, control, redrawSuspended, deferRedraw, sashPane);
                    y += height;
                }
            }
        } finally {
            // Redraw is switched off at most once per drag, and this turns it back on even if
            // repositioning throws.
            if (redrawSuspended) {
                sashPane.setRedraw(true);
            }
        }
    }

    /**
     * Reads current on-screen sizes, not preferred sizes, so a drag starts from the layout as
     * displayed.
     */
    private int[] getSizes(SizeMetric sizer, List controls) {
        int[] result = new int[controls.size()];
        int idx = 0;
        for (Control control : (List<Control>) controls) {
            result[idx] = sizer.measure(control.getSize());
            idx++;
        }
        return result;
    }

    /**
     * Only moves when the location differs, so unchanged sashes never trigger redraw suspension.
     */
    private boolean moveControl(
            int x, int y, Control control, boolean redrawSuspended, boolean deferRedraw, SashPane sashPane) {
        Point location2 = control.getLocation();
        if (location2.x != x || location2.y != y) {
            redrawSuspended = suspendRedraw(redrawSuspended, deferRedraw, sashPane);
            control.setLocation(x, y);
        }
        return redrawSuspended;
    }

    private boolean resizeControl(
            int x, int y, int width, int height, Control control, boolean redrawSuspended, boolean defer, SashPane sashPane)
    {
        Rectangle bounds = control.getBounds();
        if (bounds.x != x || bounds.y != y || bounds.width != width || bounds.height != height) {
            redrawSuspended = suspendRedraw(redrawSuspended, defer, sashPane);
            control.setBounds(x, y, width, height);
        }
        return redrawSuspended;
    }

    /**
     * With defer false, as SashPane sets it on macOS, redraw is never suspended and false is
     * returned; otherwise redraw goes off on the first call and true is returned so later calls
     * skip it.
     */
    private boolean suspendRedraw(boolean redrawSuspended, boolean defer, SashPane sashPane) {
        if (!defer) {
            return false;
        }
        if (!redrawSuspended) {
            sashPane.setRedraw(false);
        }
        return true;
    }

    /**
     * Matches by identity; -1 means not found, which onSashDrag rejects by assertion.
     */
    private int indexOfSash(Sash s, List sashes) {
        int i = 0;
        for (Sash sash: (List<Sash>)sashes) {
            if (sash == s) {
                return i;
            }
            i++;
        }
        return -1;
    }

    private int getExtent(SizeMetric metric, List items, boolean flushCache) {
        int extent = 0;
        for (Control item : (List<Control>)items) {
            extent = Math.max(extent, metric.measure(Sizes.preferredSize(item, flushCache)));
        }
        return extent;
    }

    private WeightedSizer createSizer(
            @NotNull SizeMetric metric, @NotNull List controls, int sashWidth)
    {
        return new ControlSizer(this, sashWidth, controls, metric);
    }

    @SuppressWarnings("unused")
    private void dumpm(Composite composite) {
        if (!this.debug) {
            return;
        }
        System.out.println();
    }
}
