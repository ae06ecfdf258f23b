/*
 * Action whose execution delegates to the owning tree's collapseUnselected and holds no other
 * state.
 */
package norterex;

class CollapseUnselectedAction extends Action {
    final AbstractNodeTree owner;

    CollapseUnselectedAction(AbstractNodeTree owner) {
        this.owner = owner;
    }

    @Override
    protected void execute() {
        this.owner.collapseUnselected();
    }
}
