package norterex;

class CheckListener implements NodeEventListener<ValueNode> {

    final RepoTreePanel owner;

    CheckListener(RepoTreePanel owner) {
        this.owner = owner;
    }

    public void onChecked(ValueNode node)
    {
        // Checking a row marks its node as expanded.
        owner.setNodeChecked((RepoNode) node.requireValue(), true);
    }

    public void onUnchecked(ValueNode node)
    {
        // Unchecking also collapses all expandable descendants through the panel.
        owner.setNodeChecked((RepoNode) node.requireValue(), false);
    }

}
