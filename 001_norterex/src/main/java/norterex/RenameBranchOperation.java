/*
 * Background operation that renames one branch in a single repository. runOnRepository logs the
 * request and runs the branch rename command, with the display name as the old name and the stored
 * new name. It sends output to the sink's monitor and returns null instead of an EdtTask.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class RenameBranchOperation
        extends SingleRepositoryOperation
{
    private final CommitRef3 branch;
    private final String newName;

    public RenameBranchOperation( RepoPaths paths, CommitRef3 branch, String newName )
    {
        super( paths );
        this.branch = branch;
        this.newName = newName;
    }

    @Override
    @Nullable
    protected EdtTask runOnRepository( @NotNull TaskContext context, @NotNull RepositoryClient repository, @NotNull CommandOutputSink output, @NotNull RepositoryChangeListener taskState, @NotNull ProgressSink monitor, @NotNull Flag listener )
            throws GitException
    {
        OperationsLog.debug( "Rename branch " + context + " (newName=" + newName + ";oldRef=" + branch + ")" );
        // git branch -m takes the branch name without refs/heads/.
        repository.createBranchRenameCommand().rename( branch.getDisplayName(), newName, output.getMonitor() );
        return null;
    }

}
