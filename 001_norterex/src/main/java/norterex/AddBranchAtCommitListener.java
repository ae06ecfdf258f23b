package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Confirm handler of the add-branch-at-commit dialog: checks out the chosen existing branch, or
 * checks out the commit on the newly named branch.
 */
class AddBranchAtCommitListener extends OptionHandler2 {
	final AddBranchAtCommitDialog dialog;
	final RepositoryInfo repository;
	final ResourceOpener opener;
	final ActionContext actionContext;
	final com.miratra.norterex.AppContext appContext;
	final ShellScope context;
	final String prefix;
	final Sha1Digest commit;

	AddBranchAtCommitListener(@NotNull AddBranchAtCommitDialog dialog, @NotNull RepositoryInfo repository, @NotNull ResourceOpener opener,
			@NotNull ActionContext actionContext, @NotNull com.miratra.norterex.AppContext appContext, @NotNull ShellScope context,
			@NotNull String prefix, @NotNull Sha1Digest commit) {
		this.dialog = dialog;
		this.repository = repository;
		this.opener = opener;
		this.actionContext = actionContext;
		this.appContext = appContext;
		this.context = context;
		this.prefix = prefix;
		this.commit = commit;
	}

	@Override
	protected void resetCache() {
		final CommitRef3 branch = Assertions.requireNotNull(dialog.getCreatedBranch());
		if (dialog.isExistingBranchChosen()) {
			CheckoutAction.checkoutCommit(branch, repository, opener, actionContext, actionContext.getUiContext(), context);
		} else {
			CheckoutAction.startCheckout(TempBranchSpec.ofBranch(branch, prefix), commit, repository, actionContext, appContext, context);
		}
	}
}
