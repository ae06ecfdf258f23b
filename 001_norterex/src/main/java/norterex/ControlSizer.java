/*
 * Adapts WeightedSizer to SWT controls along one axis: an item's size is the extent that the
 * SizeMetric picks from the control's preferred size, and its weight is the Integer held as the
 * control's layout data, read through SashPaneLayout.getWeight.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

class ControlSizer extends WeightedSizer {

    final List items;
    final SizeMetric metric;

    ControlSizer(SashPaneLayout slo, int spacing, List items, SizeMetric metric) {
        super(spacing);
        this.items = items;
        this.metric = metric;
    }

    @Override
    @NotNull
    protected List getItems() {
        return this.items;
    }

    protected int measureSize(@NotNull Control control) {
        Point pointSize = Sizes.preferredSize(control, false);
        return this.metric.measure(pointSize);
    }

    protected int readWeight(@NotNull Control control) {
        return SashPaneLayout.getWeight(control);
    }

    protected void setSize(@NotNull Control control, int size) {
        Assertions.assertTrue(size >= 0);
        // Stores the size as the layout data, so an assigned pixel size becomes the weight that
        // readWeight returns next.
        control.setLayoutData(size);
    }

    @Override
    protected void setSize(Object item, int size) {
        setSize((Control) item, size);
    }

    @Override
    protected int getWeight(Object item) {
        return readWeight((Control) item);
    }

    @Override
    protected int getSize(Object item) {
        return measureSize((Control) item);
    }
}
