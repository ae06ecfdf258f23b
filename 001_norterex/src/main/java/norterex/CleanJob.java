/*
 * Bridges the clean dialog and the command runner: when triggered it reads the user's choices from
 * the dialog and registers a CleanTask under a fixed title.
 */
package norterex;

class CleanJob extends OptionHandler2 {

	final CleanDialog dialog;
	final CommandContext taskRunner;
	final RepositoryInfo repository;
	final ShellScope parent;
	final ActionOptions context;

	CleanJob(CleanDialog dialog, CommandContext taskRunner, RepositoryInfo repository, ShellScope parent, ActionOptions context) {
		this.dialog = dialog;
		this.taskRunner = taskRunner;
		this.repository = repository;
		this.parent = parent;
		this.context = context;
	}

	@Override
	protected void resetCache() {
		final CleanMode cleanType = dialog.getCleanType();
		final boolean untrackedDirectories = dialog.isUntrackedDirectories();

		final OperationName title = new OperationName("Clean Working Tree");
		final CleanTask command = new CleanTask(
				this,
				repository,
				cleanType,
				untrackedDirectories,
				title);

		taskRunner.registerCommand(command, title);
	}
}
