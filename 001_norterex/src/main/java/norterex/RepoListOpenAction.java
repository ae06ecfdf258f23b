package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

/**
 * Reselects the first selected repository in the repository tree; init() follows the field
 * assignment so execute has a tree to use.
 */
public final class RepoListOpenAction extends FilterBase<RepoListSelectionModel> {

    private final RepositoryFrame selectionModel;

    public RepoListOpenAction(@NotNull RepoListSelectionModel model, @NotNull RepositoryFrame selectionModel) {
        super(model);
        this.selectionModel = selectionModel;
        init();
    }

    @Override
    protected boolean accepts(@NotNull RepoListSelectionModel model) {
        return model.getFirstItem() != null;
    }

    @Override
    protected void execute(@NotNull RepoListSelectionModel model) {
        RepositoryListEntry repo = model.getFirstItem();
        if (repo == null) return;

        selectionModel.confirmClose(Collections.singleton(repo), repo, true, true);
    }

}
