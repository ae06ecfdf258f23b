/*
 * Action that opens the selected repositories, or those in the first selected group, through
 * openRepositoriesWith on the target history. Entries already used under kindFilter are dropped
 * unless they are in the frame selection or skipCondition holds. Kept entries that are in the
 * frame selection are removed from it first, unless skipCondition holds.
 */
package norterex;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.jetbrains.annotations.NotNull;

public final class OpenInNewWindowAction extends FilterBase<StateTrackingView> {

    public OpenInNewWindowAction(@NotNull StateTrackingView view, @NotNull RepositoryHistory target, @NotNull RepositoryFrame selection, @NotNull ViewMode kindFilter, @NotNull BooleanSupplier skipCondition) {
        super(view);

        this.target = target;
        this.selection = selection;
        this.kindFilter = kindFilter;
        this.skipCondition = skipCondition;
        init();
    }

    @Override
    protected boolean accepts(@NotNull StateTrackingView source) {
        RepositoryListSelection state = source.getState();
        Set selection = this.selection.getSelection();

        // With refs selected, acceptance depends on the first ref. A ref that is not in use, has
        // no usage under kindFilter, or is checked while skipCondition holds is accepted at once.
        if (state.countRefs() > 0) {
            RepositoryListEntry ref = state.getFirstRef();
            if (ref == null) {
                return !source.isProcessingCommand();
            }
            if (!ref.isInUse() || !ref.hasUsage(kindFilter) || skipCondition.getAsBoolean()) {
                return true;
            }
            return selection.size() > 1 && !source.isProcessingCommand() && selection.contains(ref);
        } else {
            ExpandableNode group = state.getFirstContainer();
            if (group == null || source.isProcessingCommand())
                return false;

            return target.getRepositoryLocator().getRepositoriesIn(group).size() > 0;
        }
    }

    @Override
    protected boolean isAvailable(@NotNull StateTrackingView source) {
        RepositoryListSelection state = source.getState();
        // Relational operators bind tighter than ^, so this reads (refs > 0) XOR (exactly one
        // group). Two refs with no group pass, while one ref plus one group fail.
        return state.countRefs() > 0 ^ state.countContainers() == 1;
    }

    @Override
    protected void execute(@NotNull StateTrackingView source) {
        RepositoryListSelection state = source.getState();

        Set<RepositoryListEntry> toSelect;
        if (state.countRefs() > 0) {
            // A copy is made, so the removals below do not touch the state's ref set.
            toSelect = new HashSet(state.getRefs());
        } else {
            ExpandableNode group = state.getFirstContainer();
            if (group == null)
                return;

            toSelect = target.getRepositoryLocator().getRepositoriesIn(group);
        }

        Set<RepositoryListEntry> selection = this.selection.getSelection();
        // The condition is read once, so the filter loop and the later steps use the same value.
        boolean skipCondition = this.skipCondition.getAsBoolean();
        for (Iterator<RepositoryListEntry> it = toSelect.iterator(); it.hasNext(); ) {
            RepositoryListEntry ref = it.next();

            // Example: A is used and in the frame selection, B is used and not selected, and C is
            // unused, with skip false. B is dropped, A and C stay, and A is then removed from the
            // frame selection.
            if (ref.hasUsage(kindFilter) && (!selection.contains(ref) && !skipCondition)) {
                it.remove();
            }
        }
        selection.retainAll(toSelect);
        if (selection.size() > 0 && !skipCondition) {
            this.selection.removeFromSelection(selection);
        }

        target.openRepositoriesWith(toSelect, true, skipCondition);
    }

    private final RepositoryHistory target;
    private final RepositoryFrame selection;
    private final ViewMode kindFilter;
    private final BooleanSupplier skipCondition;

}
