/*
 * Holds one grid row: its size, its stretch mode, the controls and nested grids placed in it, and
 * an optional group it joins on construction. The component and layout lists are created on the
 * first add. Until then the iterators return empty ones, so callers never see null.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class Row {
    private final int size;
    /**
     * When non-null, this row has registered itself in the group, and allComponentIterator walks
     * every row of that group.
     */
    private final ControlRows group;
    private Stretch stretch;
    private List components;
    private List layouts;

    /**
     * Registers with the group inside the constructor, so each Row built with a group is added
     * once, in construction order.
     */
    public Row(int size, @NotNull Stretch stretch, @Nullable ControlRows group) {
        if (stretch == null) {
            reportNullViolation(0);
        }

        this.size = size;
        this.stretch = stretch;
        this.group = group;
        if (group != null) {
            group.addRow(this);
        }

    }

    @Override
    public String toString() {
        return "size = " + this.size + ", stretch = " + this.stretch + ", components = " + this.components;
    }

    public int getSize() {
        return this.size;
    }

    public Stretch getStretch() {
        return this.stretch;
    }

    void setStretch(@NotNull Stretch stretch) {
        this.stretch = stretch;
    }

    public Iterator componentIterator() {
        return this.components != null ? this.components.iterator() : Collections.emptyIterator();
    }

    public Iterator layoutIterator() {
        return this.layouts != null ? this.layouts.iterator() : Collections.emptyIterator();
    }

    public Iterator allComponentIterator() {
        // Without a group, gives only this row's controls. With one, gives the controls of all the
        // group's rows, this one included, in the order the rows joined.
        return this.group == null ? this.componentIterator() : this.group.controlIterator();
    }

    public void addComponent(@NotNull Control component) {
        if (component == null) {
            reportNullViolation(1);
        }

        if (this.components == null) {
            this.components = new ArrayList();
        }

        this.components.add(component);
    }

    public void addLayout(@NotNull GridBuilder layout) {
        if (layout == null) {
            reportNullViolation(2);
        }

        if (this.layouts == null) {
            this.layouts = new ArrayList();
        }

        this.layouts.add(layout);
    }

    /**
     * The message names the parameter position: 1 for a null stretch, the constructor's second
     * argument, and 0 for a null component or layout.
     */
    private static void reportNullViolation(int n) {
        String fmt = "Argument %s for @NotNull parameter must not be null";
        Object[] args;
        switch (n) {
            case 1:
            case 2:
                args = new Object[]{"0"};
                break;
            default:
                args = new Object[]{"1"};
        }

        String msg = String.format(fmt, args);
        IllegalArgumentException ex = new IllegalArgumentException(msg);
        throw ex;
    }
}
