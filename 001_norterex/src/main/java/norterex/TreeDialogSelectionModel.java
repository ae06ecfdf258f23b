/*
 * Maintains the list of nodes selected in a TreeDialogView, rebuilt from the view's selected rows
 * by a runnable registered with the view at construction. Listeners are notified only when the row
 * list differs from the one seen last time. Each row contributes its last node to selectedNodes,
 * while lastNodes keeps the rows themselves for the comparison.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TreeDialogSelectionModel extends ListModelBase {
    /**
     * Copy of the TreeRow list seen at the last change, compared with each new list.
     */
    private final List lastNodes = new ArrayList<>();
    private final List selectedNodes = new ArrayList<>();
    private final TreeDialogView owner;

    public TreeDialogSelectionModel(@NotNull TreeDialogView treeDialogView) {
        super();
        this.owner = treeDialogView;
        this.owner.addPendingRunnable((Runnable) this::onTreeChanged);
    }

    @Nullable
    public TreeNode getSingleSelected() {
        // Null unless exactly one node is selected, both when nothing is selected and when two or
        // more are.
        return this.selectedNodes.size() == 1 ? (TreeNode) this.selectedNodes.getFirst() : null;
    }

    @NotNull
    public List getSelectedNodes() {
        // A read-only view over the live list, so it reflects later rebuilds rather than acting as
        // a snapshot.
        return Collections.unmodifiableList(this.selectedNodes);
    }

    public int getSelectionCount() {
        return this.selectedNodes.size();
    }

    private void onTreeChanged() {
        List<TreeRow> paths = this.owner.getSelectedValues();
        // Objects.equals on two lists compares elements in order, so the same rows in a different
        // order count as a change and fire an event.
        if (!Objects.equals(this.lastNodes, paths)) {
            this.lastNodes.clear();
            this.lastNodes.addAll(paths);
            this.selectedNodes.clear();
            Iterator iterator = paths.iterator();

            while (iterator.hasNext()) {
                TreeRow path = (TreeRow) iterator.next();
                this.selectedNodes.add(path.lastNode());
            }

            // Fired only after both lists are rebuilt, so listeners that read getSelectedNodes see
            // the new selection.
            this.fireChanged();
        }
    }
}
