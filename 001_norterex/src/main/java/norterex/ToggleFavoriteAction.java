/*
 * Action that toggles the favorite flag of the selected refs and passes the current refs to the
 * mover's favorite menu. contextChanged sends updateFavoriteMenu the refs of the current state, or
 * an empty set when there is no context, and execute passes those refs to toggleFavorite.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class ToggleFavoriteAction extends FilterBase<StateTrackingView> {

    public ToggleFavoriteAction(@NotNull StateTrackingView source, @NotNull RepositoryListActions mover) {
        super(source);

        this.mover = mover;
        setState(ActionState.changing);
        init();
    }

    @Override
    protected boolean accepts(@NotNull StateTrackingView source) {
        RepositoryListSelection state = source.getState();
        // Only refs are accepted: a selection of two refs and one group is available but not
        // accepted.
        return state.countRefs() > 0 && state.countContainers() == 0;
    }

    @Override
    protected boolean isAvailable(@NotNull StateTrackingView source) {
        RepositoryListSelection state = source.getState();
        return state.countRefs() + state.countContainers() > 0;
    }

    @Override
    public void contextChanged() {
        super.contextChanged();
        // Without a context, the menu receives an empty set in place of the refs from the last
        // context.
        if (!hasContext()) {
            mover.updateFavoriteMenu(this, Collections.emptySet());
        } else {
            StateTrackingView source = getContext();

            Set<RepositoryListEntry> favorites = source.getState().getRefs();
            mover.updateFavoriteMenu(this, favorites);
        }
    }

    @Override
    protected void execute(@NotNull StateTrackingView source) {
        Set<RepositoryListEntry> favorites = source.getState().getRefs();
        mover.toggleFavorite(favorites);
    }

    private final RepositoryListActions mover;

}
