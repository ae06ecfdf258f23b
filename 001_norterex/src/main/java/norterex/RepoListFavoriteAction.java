/*
 * Toggles the favorite mark of the selected repositories and keeps the sink's favorite menu in
 * step with the selection.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class RepoListFavoriteAction extends FilterBase<RepoListSelectionModel> {

    private final RepositoryListActions sink;

    public RepoListFavoriteAction(RepoListSelectionModel model, RepositoryListActions sink) {
        super(model);
        this.sink = sink;

        setState(ActionState.changing);
        init();
    }

    @Override
    protected boolean accepts(@NotNull RepoListSelectionModel model) {
        // Enabled only for a selection of repositories with no nodes mixed in.
        return model.getItemCount() > 0 && model.getNodeCount() == 0;
    }

    @Override
    protected void execute(@NotNull RepoListSelectionModel model) {
        sink.toggleFavorite(model.getItems());
    }

    @Override
    public void contextChanged() {
        super.contextChanged();

        // Without a context the menu gets an empty set rather than the last selection.
        if (!hasContext()) {
            sink.updateFavoriteMenu(this, Collections.emptySet());
            return;
        }

        Set items = getContext().getItems();
        sink.updateFavoriteMenu(this, items);
    }

}
