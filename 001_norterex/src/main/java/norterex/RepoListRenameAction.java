/*
 * Asks the sink to rename the single selected repository or node.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class RepoListRenameAction extends FilterBase<RepoListSelectionModel> {

    private final RepositoryListActions sink;

    public RepoListRenameAction(RepoListSelectionModel model, RepositoryListActions sink) {
        super(model);
        this.sink = sink;

        init();
    }

    @Override
    protected boolean accepts(@NotNull RepoListSelectionModel model) {
        // Exactly one of either kind: 1 item and 0 nodes passes, but 1 and 1 does not.
        return model.getItemCount() + model.getNodeCount() == 1;
    }

    @Override
    protected void execute(@NotNull RepoListSelectionModel model) {
        NamedNode item = model.getSingleSelection();
        // A null single selection is skipped without prompting.
        if (item != null) {
            sink.promptRename(item);
        }
    }
    
}
