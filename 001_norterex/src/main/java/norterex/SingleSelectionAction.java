/*
 * Action that prompts the mover to rename the node returned by getFirstOrDefaultContainer for the
 * current selection.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class SingleSelectionAction extends FilterBase<StateTrackingView> {

    public SingleSelectionAction(@NotNull StateTrackingView view, @NotNull RepositoryListActions mover) {
        super(view);

        this.mover = mover;
        init();
    }

    @Override
    protected boolean accepts(@NotNull StateTrackingView source) {
        RepositoryListSelection state = source.getState();
        // Only exactly one item in total is accepted: one ref alone or one group alone qualifies,
        // while two refs, or a ref and a group, do not. isAvailable accepts any non-empty
        // selection.
        return state.countRefs() + state.countContainers() == 1;
    }

    @Override
    protected boolean isAvailable(@NotNull StateTrackingView source) {
        RepositoryListSelection state = source.getState();
        return state.countRefs() + state.countContainers() > 0;
    }

    @Override
    protected void execute(@NotNull StateTrackingView source) {
        NamedNode node = source.getState().getFirstOrDefaultContainer();

        mover.promptRename(node);
    }

    private final RepositoryListActions mover;

}
