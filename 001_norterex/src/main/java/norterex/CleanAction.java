/*
 * Opens the clean-working-tree dialog for the repository in the current action context. It passes
 * the dialog a CleanJob built from the same repository, command context, shell scope and options.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class CleanAction extends RepositoryActionBase {

	/**
	 * Creates the dialog first so that the CleanJob can hold it and later read the user's choices
	 * from it.
	 */
	public static void open(RepositoryInfo repo, ActionOptions options,
							CommandContext commandContext, ShellScope shellScope) {
		final CleanDialog dialog = new CleanDialog(options.getPreferences(), shellScope);
		dialog.show(new CleanJob(dialog, commandContext, repo, shellScope, options));
	}


	public CleanAction(@NotNull ActionContext2 actionContext, @NotNull ActionOptions actionOptions) {
		super(actionContext, actionOptions);
	}

	@Override
	public boolean isEnabledFor(@NotNull RepositoryActionContext repositoryContext3) {
		// The action is enabled only while the context has a repository; runFor repeats the check
		// and does nothing on null.
		return repositoryContext3.getRepository() != null;
	}

	@Override
	public void runFor(@NotNull RepositoryActionContext uiContext) {
		final RepositoryInfo repository = uiContext.getRepository();
		if (repository == null) {
			return;
		}
		// Options, command context and shell scope come from inherited fields, not from the passed
		// context.
		open(repository, repositorySettings, repositoryModel.getCommandContext(), repositoryModel.getShellScope());
	}
}
