/*
 * Builds a one-column grid inside its own panel. The grid holds an optional header row filled by a
 * caller-supplied builder, a gap the width of a sash, then a main control that takes the remaining
 * height. The ControlRows registry comes from the creating factory and supplies row definitions to
 * both the outer grid and the nested header grid.
 */
package norterex;

import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ControlLayouter {
    private final ControlRows registry;
    private final Composite container;

    ControlLayouter(ControlRows registry, Composite parent) {
        this.registry = registry;
        container = WidgetFactory.createPanel(parent);
    }

    public Composite getContainer() {
        return container;
    }

    public void layoutControl(@Nullable Consumer headerBuilder, @NotNull Control control) {
        // The control must already be a child of the panel returned by getContainer, or the grid
        // cannot place it.
        Assertions.assertTrue(control.getParent() == container);
        GridBuilder layout = GridBuilder.of(container);
        // Clearing first lets layoutControl run again on the same panel to rebuild the grid
        // instead of adding rows to it.
        layout.clear();
        layout.addColumnResizable(0);
        layout.addRows(0, registry);
        if (headerBuilder != null) {
            layout.addChild(this.buildLayout(headerBuilder), layout.headerRow(), 0);
        }

        layout.addRowGap(SashPane.getSashWidth(container));
        layout.addControl(control, layout.grabRow(), 0);
    }

    private GridBuilder buildLayout(Consumer headerBuilder) {
        GridBuilder layout = new GridBuilder(container);
        layout.addColumnResizable(0);
        layout.addRows(0, registry);
        // The caller fills a nested grid, which is then placed as a single child in the header
        // row.
        headerBuilder.accept(layout);
        return layout;
    }

}
