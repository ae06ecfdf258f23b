/*
 * Action that filters the current tree selection by file status. It takes the selected items and
 * keeps those whose key, name and status match the status sets below. It passes them to selectAll
 * before clearing the selection.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class SelectCommittableFilesAction extends NodeAction<BranchNode3>
{
    /**
     * These three sets hold the file statuses that MatchingEntryFilter checks against.
     */
    private static final Set indexStatuses = IndexStatus.setOf(
            IndexStatus.ADDED, IndexStatus.CONFLICTED,
            IndexStatus.MODIFIED, IndexStatus.REMOVED );

    private static final Set workTreeFileStatuses = WorkTreeFileStatus.setOf(
            WorkTreeFileStatus.MODIFIED, WorkTreeFileStatus.AS_HEAD,
            WorkTreeFileStatus.MISSING, WorkTreeFileStatus.UNTRACKED );

    private static final Set workingTreeStatuses
            = WorkingTreeStatus.setOf( WorkingTreeStatus.MODIFIED );

    private final TreeController view;

    public SelectCommittableFilesAction( @NotNull BranchNode3 node,
            @NotNull TreeController view )
    {
        super( node );
        this.view = view;

        initialize();
    }

    @Override
    protected boolean accepts( @NotNull BranchNode3 node )
    {
        // Offered for every node; perform itself returns early when nothing is selected.
        return true;
    }

    @Override
    protected boolean alwaysEnabled()
    {
        return true;
    }

    @Override
    protected void perform( @NotNull BranchNode3 node )
    {
        List selectables = view.getSelectedItems();
        if ( selectables.isEmpty() )
        {
            return;
        }

        // selectAll receives the filtered entries before clearSelection is called.
        List matching = filterMatching( selectables );
        view.selectAll( matching );
        view.clearSelection();
    }

    private List filterMatching( List selectables )
    {
        // Entries keep the order of the selection. Every item is cast to ReadOnlyVcsNode, so a
        // selected item of another type raises ClassCastException.
        List matching = new ArrayList();

        // One filter is built per call and reused for every item.
        MatchingEntryFilter filter = new MatchingEntryFilter(
                indexStatuses, workTreeFileStatuses, workingTreeStatuses,
                false );

        for ( Object item : selectables )
        {
            ReadOnlyVcsNode entry = ( ReadOnlyVcsNode ) item;

            if ( filter.doesMatch( entry.getKeyRef(), entry.getNameRef(),
                    entry.getStatus() ) )
            {
                matching.add( entry );
            }
        }

        return matching;
    }
}
