/*
 * Runs once the rename dialog is confirmed. resetCache reads the new name from the dialog and
 * schedules a RenameBranchOperation for the branch on the command context, under the name "Rename
 * Branch". The fields hold what that operation needs.
 */
package norterex;

class RenameBranchJob
        extends OptionHandler2
{
    final RenameBranchDialog dialog;
    final CommandContext taskQueue;
    final RepoPaths repository;
    final CommitRef3 branch;

    RenameBranchJob( RenameBranchDialog dialog, CommandContext taskQueue, RepoPaths repository, CommitRef3 branch )
    {
        this.dialog = dialog;
        this.taskQueue = taskQueue;
        this.repository = repository;
        this.branch = branch;
    }

    @Override
    protected void resetCache()
    {
        String newName = dialog.getNewName();
        taskQueue.schedule( new RenameBranchOperation( repository, branch, newName ), new OperationName( "Rename Branch" ) );
    }

}
