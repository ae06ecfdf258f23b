/*
 * Menu entry that, when run, asks the owning menu's opener to open the repository and path of its
 * revision node.
 */
package norterex;

class BranchMenuItem extends Action {
    final RevisionNode branch;
    final RemoteBranchesMenu menu;

    BranchMenuItem(RemoteBranchesMenu remoteBranchesMenu, String text, RevisionNode node) {
        super(text);
        this.menu = remoteBranchesMenu;
        this.branch = node;
    }

    @Override
    protected void execute() {
        this.menu.owner.open(this.branch.getRepository(), this.branch.getPath());
    }
}
