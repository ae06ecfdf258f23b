/*
 * Action that hands the selected refs and groups, together with the repository frame, to the
 * mover's removeRepositories.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class RemoveRepositoriesAction extends FilterBase<StateTrackingView> {

    public RemoveRepositoriesAction(@NotNull StateTrackingView view, @NotNull RepositoryFrame selection, @NotNull RepositoryListActions mover) {
        super(view);
        this.selection = selection;
        this.mover = mover;
        init();
    }

    @Override
    protected boolean accepts(@NotNull StateTrackingView source) {
        RepositoryListSelection state = source.getState();
        // Any non-empty selection qualifies. isAvailable reuses this test, so availability and
        // acceptance always agree.
        return state.countRefs() + state.countContainers() > 0;
    }

    @Override
    protected boolean isAvailable(@NotNull StateTrackingView source) {
        return accepts(source);
    }

    @Override
    protected int getPriority(@NotNull StateTrackingView source) {
        // Fixed priority of 1, independent of the selection.
        return 1;
    }

    @Override
    protected void execute(@NotNull StateTrackingView source) {
        RepositoryListSelection state = source.getState();
        // Refs and containers are passed together, so a mixed selection is removed in one call.
        mover.removeRepositories(state.getRefs(), state.getContainers(), selection);
    }

    private final RepositoryFrame selection;
    private final RepositoryListActions mover;

}
