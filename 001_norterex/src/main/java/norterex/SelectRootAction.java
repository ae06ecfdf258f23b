/*
 * Action that hands the entry held by a tree node to the controller's selectEntryIfVisible.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Like SelectDirectoryAction, but selects the entry only if it is visible in the tree.
 */
public final class SelectRootAction extends NodeAction<BranchNode3>
{
    private final TreeController view;

    public SelectRootAction( @NotNull BranchNode3 node,
            @NotNull TreeController view )
    {
        super( node );
        this.view = view;

        initialize();
    }

    @Override
    protected boolean accepts( @NotNull BranchNode3 node )
    {
        // Applies only when the node's holder contains an entry, the same value that perform then
        // reads and guards with requireNotNull.
        return node.getHolder().get() != null;
    }

    @Override
    protected boolean alwaysEnabled()
    {
        return true;
    }

    @Override
    protected void perform( @NotNull BranchNode3 node )
    {
        ReadOnlyVcsNode entry = ( ReadOnlyVcsNode ) Assertions.requireNotNull(
                node.getHolder().get() );

        view.selectEntryIfVisible( entry );
    }
}
