/*
 * Action on a repository list view that collects the visible entries of the current selection and
 * passes them to setOpenRepositories on the target history.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class CloseRepositoriesAction extends FilterBase<StateTrackingView> {

    private final RepositoryHistory target;

    public CloseRepositoriesAction(@NotNull StateTrackingView view, @NotNull RepositoryHistory target) {
        super(view);

        this.target = target;
        init();
    }

    @Override
    protected boolean accepts(@NotNull StateTrackingView source) {
        RepositoryListSelection state = source.getState();
        // Accepted when the selection includes excluded entries or contains at least one group.
        return state.containsExcluded() || state.getFirstContainer() != null;
    }

    @Override
    protected boolean isAvailable(@NotNull StateTrackingView source) {
        RepositoryListSelection state = source.getState();
        return state.countRefs() + state.countContainers() > 0;
    }

    @Override
    protected void execute(@NotNull StateTrackingView source) {
        Set selection = source.getState().collectVisibleRefs(target.getRepositoryLocator());

        // An empty set returns early, so the open repositories are left unchanged rather than
        // replaced with nothing.
        if (selection.isEmpty())
            return;

        target.setOpenRepositories(selection);
    }
}
