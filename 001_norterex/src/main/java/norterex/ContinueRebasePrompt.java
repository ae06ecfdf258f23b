package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Asks what to do with a repository in rebasing state before a commit: continue the rebase, or
 * commit anyway, which runs the completion.
 */
final class ContinueRebasePrompt {
	final WorkTreeCommitAction owner;
	final RepositoryInfo repository;
	final boolean editAll;
	final ActionContext2 context;
	final ActionOptions options;
	@Nullable
	final WorkTreeCommitAction target;
	final Runnable completion;
	final ShellScope scope;

	ContinueRebasePrompt(WorkTreeCommitAction owner, RepositoryInfo repository, boolean editAll, ActionContext2 context, ActionOptions options,
			@Nullable WorkTreeCommitAction target, @NotNull Runnable completion, @NotNull ShellScope scope) {
		this.owner = owner;
		this.repository = repository;
		this.editAll = editAll;
		this.context = context;
		this.options = options;
		this.target = target;
		this.completion = completion;
		this.scope = scope;
	}

	void show() {
		new AffirmationDialog("sgCommitRebasing", CommitStrings.getCommitLabel(), "The repository is in 'rebasing' state.",
				"You may continue the rebase, or commit the changes as a new commit before the rebase goes on.",
				"Continue Rebase", CommitStrings.getCommitLabel(), true, false, this.scope)
				.show(option -> {
					// 8 is the affirm button, 4 the deny button; Cancel does nothing.
					if (option == 8) {
						RebaseContinueAction.continueRebase(this.repository, this.editAll, this.target, this.context, this.options);
					} else if (option == 4) {
						this.completion.run();
					}
				});
	}
}
