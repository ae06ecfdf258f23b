/*
 * Creates a ControlLayouter for each parent, and every layouter shares the single ControlRows
 * registry this factory owns.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

final class PanelLayoutFactory {

    private final ControlRows registry = new ControlRows();

    public PanelLayoutFactory() {
    }

    public ControlLayouter createBuilder(@NotNull Composite parent) {
        return new ControlLayouter(registry, parent);
    }

}
