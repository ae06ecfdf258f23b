/*
 * Removes the selected repositories and nodes through the status updater, which also receives the
 * frame.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class RepoListRemoveAction extends FilterBase<RepoListSelectionModel> {

    private final RepositoryFrame selectionModel;
    private final RepositoryListActions statusUpdater;

    public RepoListRemoveAction(RepoListSelectionModel model, RepositoryFrame selectionModel, RepositoryListActions statusUpdater) {
        super(model);
        this.selectionModel = selectionModel;
        this.statusUpdater = statusUpdater;

        // init() comes last, after the fields execute needs are assigned.
        init();
    }

    @Override
    protected boolean accepts(@NotNull RepoListSelectionModel model) {
        // Enabled when at least one repository or node is selected, for example 0 items and 2
        // nodes.
        return model.getItems().size() + model.getNodes().size() > 0;
    }

    @Override
    protected void execute(@NotNull RepoListSelectionModel model) {
        statusUpdater.removeRepositories(model.getItems(), model.getNodes(), selectionModel);
    }

}
