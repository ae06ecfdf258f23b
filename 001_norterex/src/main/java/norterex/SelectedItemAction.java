package norterex;

import java.util.Collections;

public final class SelectedItemAction extends Action {

    private final RevisionViewModel host;
    private final RepositoryFrame selectionModel;

    public SelectedItemAction(RevisionViewModel host, RepositoryFrame selectionModel) {
        this.host = host;
        this.selectionModel = selectionModel;

        host.addListener(this::refreshState);
    }

    @Override
    protected boolean isEnabled() {
        return host.getState() != null;
    }

    /**
     * Selects the context's entry in the tree, or clears the selection when there is no context.
     */
    @Override
    protected void execute() {
        RepoContext repoContext = host.getState();
        PathRef selection;
        if (repoContext != null) {
            selection  = repoContext.getSelection();
        } else {
            selection = null;
        }

        selectionModel.removeFromSelection(selection != null ? Collections.singleton(selection) : Collections.emptySet());
    }

}
