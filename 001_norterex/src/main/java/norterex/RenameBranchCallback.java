/*
 * Callback for the rename dialog. When resetCache is invoked, it reads the new name from the
 * dialog and turns it into a branch ref. It then runs a RenameBranchTask in the workspace with the
 * old branch and the remote ref, which may be null.
 */
package norterex;

class RenameBranchCallback extends OptionHandler2 {

    @Override
    protected void resetCache() {
        context.getWorkspace().run(new RenameBranchTask(repository, branch, CommitRef3.branchRef(dialog.getNewName()), remoteBranch), new OperationName("Rename Branch"));
    }

    RenameBranchCallback(ActionContext context, RepositoryInfo repository, CommitRef3 branch, RenameBranchDialog dialog, CommitRef3 commitRef3) {
        super();
        this.context = context;
        this.repository = repository;
        this.branch = branch;
        this.dialog = dialog;
        remoteBranch = commitRef3;
    }

    final ActionContext context;
    final RepositoryInfo repository;
    final CommitRef3 branch;
    final RenameBranchDialog dialog;
    final CommitRef3 remoteBranch;
}
