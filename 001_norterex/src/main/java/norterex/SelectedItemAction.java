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
     * Closes the tab of the context's repository; the frame matches its tabs by their repositories.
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

        selectionModel.removeFromSelection(selection != null ? Collections.singleton(selection.getRootRepository()) : Collections.emptySet());
    }

}
