/*
 * Deletes a list of branches from their remotes, one push-delete per branch, while reporting
 * progress. The constructor asserts that every element is a CommitRef3 with a remote.
 * runOnRepository walks the list through a ProgressIterator and checks each push result for
 * rejected refs. An empty list pushes nothing, and the method returns null.
 */
package norterex;

import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RemoveBranchesOperation
        extends SingleRepositoryOperation
{
    private final List branches;

    public RemoveBranchesOperation(@NotNull RepoPaths paths, @NotNull List branches)
    {
        super( paths );
        this.branches = branches;
        for ( Iterator i = branches.iterator(); i.hasNext(); )
            Assertions.assertTrue( ((CommitRef3) i.next()).hasRemote() );
    }

    @Override
    @Nullable
    protected EdtTask runOnRepository( @NotNull TaskContext context, @NotNull RepositoryClient repository, @NotNull CommandOutputSink output, @NotNull RepositoryChangeListener taskState, @NotNull ProgressSink monitor, @NotNull Flag listener )
            throws GitException
    {
        OutputListener consumer = output.getMonitor();
        for ( ProgressIterator i = new ProgressIterator( branches, monitor ); i.hasNext(); )
        {
            CommitRef3 branch = (CommitRef3) i.next();
            OperationsLog.debug( "Remove branch " + branches + " from " + branch.getRemote() + " for " + context + "." );
            // requireRemote gives the remote to push to and getNameWithoutRemote gives the branch
            // name on it. The progress iterator is passed to the delete command as well.
            RefName name = branch.requireRemote();
            PushOperation.checkRejectedRefs( repository.createGitPushCommand().deleteRemoteRef( name, branch.getNameWithoutRemote(), consumer, i ), output, true );
        }

        return null;
    }

}
