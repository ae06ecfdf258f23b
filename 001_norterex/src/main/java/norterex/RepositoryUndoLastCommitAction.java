/*
 * An action that undoes the last commit. It is enabled only when a repository is present and has a
 * branch. runFor validates the repository and then submits an UndoLastCommitCommand to the model's
 * command context.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class RepositoryUndoLastCommitAction extends RepositoryActionBase {
    public RepositoryUndoLastCommitAction(ActionContext2 actionContext2, ActionOptions actionOptions) {
        super(actionContext2, actionOptions);
    }

    @Override
    public boolean isEnabledFor(@NotNull RepositoryActionContext repositoryContext3) {
        RepositoryInfo repository3 = repositoryContext3.getRepository();
        return repository3 != null && RepositoryActionBase.hasBranch(repository3);
    }

    @Override
    public void runFor(@NotNull RepositoryActionContext repositoryContext3) {
        // The repository is expected to be non-null because isEnabledFor requires it.
        RepositoryInfo repository3 = Assertions.requireNotNull(repositoryContext3.getRepository());
        if (!this.checkNotEmptyAndValid(repository3, UndoCommitTexts.getName(), this.repositoryModel.getShellScope())) {
            return;
        }
        this.repositoryModel.getCommandContext().execute(
                new UndoLastCommitCommand(repository3, this.repositoryModel.getCommandContext(), this.repositorySettings, this.repositoryModel.getChangeFilter())
        );
    }
}
