/*
 * Handler that RepositoryOpener.openGitChecked passes to RepositoryOpenDialog.show. When invoked,
 * it reads the path and new-repository flag that the dialog recorded in openRepository, and hands
 * them to openRepositoryAt with the original target and executable.
 */
package norterex;

class ReopenRepositoryAction extends OptionHandler2 {
    final RepositoryOpenDialog repositoryOpenDialog;
    final RepositoryFrame target;
    final GitExecutable executable;
    final RepositoryOpener repositoryOpener;

    ReopenRepositoryAction(RepositoryOpener repositoryOpener, RepositoryOpenDialog repositoryOpenDialog, RepositoryFrame target, GitExecutable executable) {
        this.repositoryOpener = repositoryOpener;
        this.repositoryOpenDialog = repositoryOpenDialog;
        this.target = target;
        this.executable = executable;
        super();
    }

    @Override
    protected void resetCache() {
        repositoryOpener.openRepositoryAt(repositoryOpenDialog.getOpenedPath(), repositoryOpenDialog.isNewRepository(), target, executable);
    }
}
