/*
 * Action that selects every item of the owner's SWT tree widget and then calls the owner's
 * updateSelection.
 */
package norterex;

class SelectAllAction extends Action {
    final AbstractNodeTree owner;

    SelectAllAction(AbstractNodeTree owner) {
        this.owner = owner;
    }

    @Override
    protected void execute() {
        this.owner.tree.selectAll();
        this.owner.updateSelection();
    }
}
