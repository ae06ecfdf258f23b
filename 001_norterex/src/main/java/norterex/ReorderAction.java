/*
 * Base for selection-driven reorder actions. accepts enables the action only for a non-empty
 * selection that the subclass's accepts(items, viewer) allows. execute copies the selection, lets
 * reorder rearrange the data, selects the same items in the viewer, and then calls contextChanged.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Base for actions that reorder the selected items of a viewer.
 */
abstract class ReorderAction extends SelectionFilter<SelectionModel> {
    private final ControlState viewer;
    /**
     * True only while execute runs, so any accepts check made during reorder or selectItems
     * returns true without asking the subclass.
     */
    private boolean updating;

    protected ReorderAction(@NotNull SelectionModel selection, @NotNull ControlState viewer) {
        super(selection);
        this.viewer = viewer;
    }

    @Override
    protected final boolean accepts(@NotNull SelectionModel selection) {
        if (!super.accepts(selection)) {
            return false;
        }

        // While reordering, the action stays enabled.
        if (updating) {
            return true;
        }

        List<Object> items = selection.getItems();
        if (items.isEmpty()) {
            return false;
        }

        return accepts(items, viewer);
    }

    @Override
    protected final void execute(@NotNull SelectionModel selection) {
        // A copy gives reorder and selectItems a fixed list even if the selection model's list
        // changes while items move.
        java.util.List<Object> items = new ArrayList<>(selection.getItems());

        updating = true;
        try {
            reorder(items);
            viewer.selectItems(items);
        } finally {
            // Reset in finally so that a failing reorder does not leave the action stuck enabled.
            updating = false;
        }

        contextChanged();
    }

    protected abstract boolean accepts(@NotNull java.util.List<Object> s, @NotNull ControlState viewer);
    protected abstract void reorder(@NotNull java.util.List<Object> s);
}
