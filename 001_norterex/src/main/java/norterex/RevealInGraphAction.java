/*
 * Answer handler for the Graph window's open-branch dialog. resetCache checks the branch out in
 * the repository from the graph selection. onCancel reveals the branch in the graph with the
 * context captured when the dialog was shown.
 */
package norterex;

class RevealInGraphAction extends AbstractOptionListener{

    final CommitRef3 branch;
    final TaskContext side;
    final GraphObjectFinder owner;

    RevealInGraphAction(final GraphObjectFinder owner, final CommitRef3 branch, final TaskContext side) {
        this.owner = owner;
        this.branch = branch;
        this.side = side;
    }

    @Override
    protected void resetCache() {
        owner.checkout(branch, owner.treeSelection.getRepository(false));
    }

    @Override
    protected void onCancel() {
        owner.openRef((NamedRef2)branch, side);
    }
}
