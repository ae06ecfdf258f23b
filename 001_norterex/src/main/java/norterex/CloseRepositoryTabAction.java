/*
 * Closes the tab of the host's current repository by removing the context's selection from the
 * frame's selection. It is enabled only while the host has a state, which is rechecked on each
 * host notification.
 */
package norterex;

import java.util.Collections;

public final class CloseRepositoryTabAction extends Action {

    private final RevisionViewModel host;
    private final RepositoryFrame selectionModel;

    public CloseRepositoryTabAction(RevisionViewModel host, RepositoryFrame selectionModel) {
        this.host = host;
        this.selectionModel = selectionModel;

        host.addListener(this::refreshState);
    }

    @Override
    protected boolean isEnabled() {
        return host.getState() != null;
    }

    /**
     * Closes the context's tab, a submodule's tab too.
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

        // With no context an empty set is passed, so the call still runs but names nothing to
        // remove.
        selectionModel.removeFromSelection(selection != null ? Collections.singleton(selection) : Collections.emptySet());
    }

}
