/*
 * Action that selects the entry held by a tree node, through the controller's selectEntry.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class SelectDirectoryAction extends NodeAction<BranchNode3>
{
    private final TreeController view;

    public SelectDirectoryAction( @NotNull BranchNode3 node,
            @NotNull TreeController view )
    {
        super( node );
        this.view = view;

        initialize();
    }

    @Override
    protected boolean accepts( @NotNull BranchNode3 node )
    {
        // An empty holder makes the action not apply. perform reads the same value and guards it
        // with requireNotNull.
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

        view.selectEntry( entry );
    }
}
