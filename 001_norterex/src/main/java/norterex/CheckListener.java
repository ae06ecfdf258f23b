/*
 * Turns row add and remove events from the tree into calls to the panel's setNodeChecked. An added
 * row's RepoNode is passed with true and a removed row's with false.
 */
package norterex;

class CheckListener implements NodeEventListener {

    final RepoTreePanel owner;

    CheckListener(RepoTreePanel owner) {
        this.owner = owner;
    }

    public void nodeAdded(TreeNode node)
    {
        owner.setNodeChecked((RepoNode) ((ValueNode) node).requireValue(), true);
    }

    public void nodeRemoved(TreeNode node)
    {
        owner.setNodeChecked((RepoNode) ((ValueNode) node).requireValue(), false);
    }

}
