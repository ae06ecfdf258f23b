package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Enabled when at least one item or node is selected; both collections go to the status updater
 * along with the tree.
 */
public final class StatusUpdateTask extends FilterBase<SelectionModel3> {

    private final RepositoryFrame selectionModel;
    private final RepositoryListActions statusUpdater;

    public StatusUpdateTask(SelectionModel3 model, RepositoryFrame selectionModel, RepositoryListActions statusUpdater) {
        super(model);
        this.selectionModel = selectionModel;
        this.statusUpdater = statusUpdater;

        init();
    }

    @Override
    protected boolean accepts(@NotNull SelectionModel3 model) {
        return model.getItems().size() + model.getNodes().size() > 0;
    }

    @Override
    protected void execute(@NotNull SelectionModel3 model) {
        statusUpdater.removeRepositories(model.getItems(), model.getNodes(), selectionModel);
    }

}
