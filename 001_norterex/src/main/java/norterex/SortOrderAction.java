/*
 * Radio menu action that switches the panel's sort order, rebuilds the list and then saves the
 * choice to settings.
 */
package norterex;

final class SortOrderAction extends Action {
    private final SortOrder sortOrder;
    final RefTreePanel owner;

    SortOrderAction(RefTreePanel owner, String text, SortOrder sortOrder) {
        super(text);
        this.owner = owner;
        this.sortOrder = sortOrder;
        setSelectable(true);
        setRadio(true);
        setSelected(owner.sortOrder == sortOrder);
    }

    @Override
    protected void execute() {
        // Assigned before updateRefs, because the comparator and the renderer both read
        // owner.sortOrder.
        owner.sortOrder = sortOrder;
        owner.updateRefs();
        sortOrder.save(owner.settings);
    }
}
