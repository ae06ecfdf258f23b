package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Skips the commit at which the rebase of the selected repository stopped, after the user confirmed
 * it.
 */
public final class RebaseSkipConfirmAction extends RepositoryActionBase {

	public static RebaseSkipConfirmAction create(@NotNull ActionContext2 context, @NotNull ActionOptions options) {
		return new RebaseSkipConfirmAction(context, options);
	}

	private RebaseSkipConfirmAction(@NotNull ActionContext2 context, @NotNull ActionOptions options) {
		super(context, options);
	}

	@Override
	public boolean isEnabledFor(@NotNull RepositoryActionContext repository) {
		final RepositoryInfo repo = repository.getRepositoryOrNull();
		return repo != null && repo.getRepoState() == RepositoryState.REBASING;
	}

	@Override
	public void runFor(@NotNull RepositoryActionContext repository) {
		final RepositoryInfo repo = repository.getRepository();
		final ShellScope shellScope = repositoryModel.getShellScope();
		if (!checkHeadValid(repo, RebaseStrings.getRebaseTitle(), shellScope)) {
			return;
		}

		new OptionDialog("sgRebaseSkip", RebaseStrings.getRebaseTitle(), "Do you want to skip the current commit?",
				"The changes of the commit at which the rebase stopped will be lost; the rebase goes on with the next commit.", "Skip Commit", false, shellScope)
				.show(option -> {
					// The option dialog's affirm button answers 2; any other answer leaves the rebase as it is.
					if (option == 2) {
						repositoryModel.getCommandContext().registerCommand(new SkipPatchOperation(repo, repositoryModel.getOperationHost(), repositorySettings),
								new OperationName(RebaseStrings.getRebaseTitle()));
					}
				});
	}
}
