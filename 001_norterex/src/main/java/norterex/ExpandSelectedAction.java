/*
 * Action whose execution delegates to the owning tree's expandSelected method.
 */
package norterex;

class ExpandSelectedAction extends Action {
    final AbstractNodeTree owner;

    ExpandSelectedAction(AbstractNodeTree owner) {
        this.owner = owner;
    }

    @Override
    protected void execute() {
        this.owner.expandSelected();
    }
}
