/*
 * Opens the branch configuration page from the revision view. The action is enabled only when the
 * event has a current head and the repository state is NORMAL.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class RevisionGitFlowConfigureAction extends AbstractCommitAction {
    public RevisionGitFlowConfigureAction(RevisionViewModel model) {
        super(model);
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    protected boolean canRun(@NotNull RepoContext event, @NotNull ActionContext context) {
        final RefSnapshot head = event.getCurrentHead();
        // A null head disables the action before the repository is even read.
        if (head == null) {
            return false;
        }

        final RepositoryInfo repository = event.getRepository();
        return repository.getRepoState() == RepositoryState.NORMAL;
    }

    @Override
    protected void execute(@NotNull RepoContext event, @NotNull ActionContext context) {
        // The whole event and action context go to the page unchanged.
        BranchConfigurationPage.openBranchConfiguration(event, context);
    }
}
