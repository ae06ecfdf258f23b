/*
 * Group action that refreshes its owning compare model whenever the selection changes; the panes
 * go straight to the superclass.
 */
package norterex;

class CompareRefreshGroupAction extends AbstractGroupAction {
    final CompareModel owner;

    CompareRefreshGroupAction(final CompareModel owner, final SidePane... array) {
        this.owner = owner;
        super(array);
    }

    @Override
    protected void onSelectionChanged() {
        this.owner.refresh();
    }
}
