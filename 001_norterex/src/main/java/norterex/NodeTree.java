/*
 * Supplies the description text for each tree value under a given name by delegating to the owning
 * panel's nodeRenderer.describe.
 */
package norterex;

class NodeTree extends AccessibleTreeListener {

    final RepoTreePanel owner;

    NodeTree(RepoTreePanel owner, String name, AbstractNodeTree tree) {
        super(name, tree);
        this.owner = owner;
    }

    @Override
    protected String describeValue(Object node)
    {
        return owner.nodeRenderer.describe(node);
    }

}
