/*
 * Answer handler for the Log window's open-branch dialog. resetCache checks the branch out in the
 * tree root of the finder's current context, read again through getSide. onCancel opens the branch
 * in the Log with the context captured when the dialog was shown.
 */
package norterex;

class OpenInLogAction extends AbstractOptionListener{
    final CommitRef3 branch;
    final TaskContext side;
    final LogObjectFinder owner;

    OpenInLogAction(final LogObjectFinder owner, final CommitRef3 branch, final TaskContext side) {
        this.owner = owner;
        this.branch = branch;
        this.side = side;
    }

    @Override
    protected void resetCache() {
        owner.checkout(branch, ((TreeProvider) owner.getSide()).getTreeRoot());
    }

    @Override
    protected void onCancel() {
        owner.openRef((NamedRef2)branch, side);
    }
}
