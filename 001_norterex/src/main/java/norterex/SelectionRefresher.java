/*
 * Selection filter that calls the dialog view's ensureListeners when the dialog's selection model
 * holds at least one node.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class SelectionRefresher extends BaseSelectionAdapter {
    final TreeDialogView owner;

    SelectionRefresher(TreeDialogView owner, TreeDialogSelectionModel selectionModel) {
        super(selectionModel);
        this.owner = owner;
        // init is called only after owner is assigned, and execute dereferences owner.
        this.init();
    }

    @Override
    protected boolean accepts(@NotNull TreeDialogSelectionModel selectionModel) {
        // Zero selected nodes rejects; one or more accepts.
        return selectionModel.getSelectionCount() > 0;
    }

    @Override
    protected void execute(@NotNull TreeDialogSelectionModel selectionModel) {
        this.owner.ensureListeners();
    }
}
