package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * One radio entry of the branches view's sort menu; it is checked while its order is the view's
 * current one, and choosing it stores the order and rebuilds the tree.
 */
final class BranchSortAction extends Action {
    final SortOrder sortOrder;
    private final ContentSink owner;
    private final Preferences prefs;

    BranchSortAction(@NotNull ContentSink owner, @NotNull SortOrder sortOrder, @NotNull Preferences prefs) {
        this.owner = owner;
        this.sortOrder = sortOrder;
        this.prefs = prefs;
        // Selectable and radio make this entry one of a group in which only the current order
        // shows checked.
        setSelectable(true);
        setRadio(true);
        // The check starts out matching the owner's current order.
        setSelected(owner.sortMode == sortOrder);
        // The owner checks and unchecks its sort actions whenever the order changes.
        owner.sortActions.add(this);
    }

    @Override
    protected void execute() {
        // The owner stores the order in the preferences and rebuilds the tree.
        owner.setSortMode(sortOrder, prefs);
    }
}
