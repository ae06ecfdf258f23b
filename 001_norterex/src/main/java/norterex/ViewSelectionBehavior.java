/*
 * Adapts SelectionActions to a view's rows and a check box renderer, where "selected" means
 * checked. Items come from the view's selected or all rows, and the renderer's enabled state
 * decides which may change.
 */
package norterex;

import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class ViewSelectionBehavior extends SelectionActions {
    final ControlState view;
    final CheckBoxRenderer renderer;

    ViewSelectionBehavior(CheckBoxRenderer renderer, ControlState view) {
        this.renderer = renderer;
        this.view = view;
    }

    @Override
    protected Collection getSelectedItems() {
        return view.getSelectedRows();
    }

    @Override
    protected Collection getAllItems() {
        return view.getRows();
    }

    @Override
    protected boolean isSelected(@NotNull Object subject) {
        return renderer.isChecked(subject);
    }

    @Override
    protected boolean isSelectable(@NotNull Object subject) {
        return renderer.isEnabled(subject);
    }

    @Override
    protected void select(@NotNull Object subject) {
        // Toggles rather than sets, so calling this on a checked subject unchecks it.
        renderer.setChecked(subject, !renderer.isChecked(subject));
    }

    @Override
    protected void beginBatch() {}

    @Override
    protected void endBatch() {}

    @Override
    protected void notifySelected(@NotNull Set subject) {
        // The resulting set is handed to the view's own row selection.
        view.selectItems(subject);
    }
}
