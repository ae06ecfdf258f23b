/*
 * Action that opens every repository the current selection covers, collected through the target's
 * locator, via openRepositories with false as its flag.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class OpenRepositoriesAction extends FilterBase<StateTrackingView> {

    public OpenRepositoriesAction(@NotNull StateTrackingView view, @NotNull RepositoryHistory target) {
        super(view);

        this.target = target;
        init();
    }

    @Override
    protected boolean accepts(@NotNull StateTrackingView source) {
        RepositoryListSelection state = source.getState();
        // Acceptance needs at least one visible ref or a selected group, while isAvailable counts
        // all refs and groups.
        return state.countVisibleRefs() > 0 || state.getFirstContainer() != null;
    }

    @Override
    protected boolean isAvailable(@NotNull StateTrackingView source) {
        RepositoryListSelection state = source.getState();
        return state.countRefs() + state.countContainers() > 0;
    }

    @Override
    protected void execute(@NotNull StateTrackingView source) {
        Set selection = source.getState().collectRefs(target.getRepositoryLocator());
        target.openRepositories(selection, false);
    }

    private final RepositoryHistory target;

}
