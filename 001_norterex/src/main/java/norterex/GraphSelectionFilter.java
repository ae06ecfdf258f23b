/*
 * Base for filters tied to a GraphSelectionController; such a filter counts as available only
 * while that controller reports itself enabled.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class GraphSelectionFilter extends FilterBase<GraphSelectionController> {

    protected GraphSelectionFilter(@NotNull GraphSelectionController controller) {
        super(controller);
    }

    @Override
    protected boolean isAvailable(@NotNull GraphSelectionController controller) {
        return controller.isEnabled();
    }

}
