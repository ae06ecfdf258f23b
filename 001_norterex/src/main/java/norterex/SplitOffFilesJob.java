/*
 * Holds the state of one split and, in resetCache, queues a SquashStep built from the dialog's
 * choices. Split before puts the dialog message first, the original message second and the
 * unselected files in the step. Split after puts the original message first, the dialog message
 * second and the selected files in the step. Both commits use the original author.
 */
package norterex;

import java.util.Set;

class SplitOffFilesJob extends OptionHandler2 {
	final Commit2 repo;
	final SplitOffFilesDialog dialog;
	final CommandContext runner;
	final Set<FsPath> otherFiles;
	final Set<FsPath> selectedFiles;
	final RepositoryInfo window;
	final Sha1Digest commit;

	SplitOffFilesJob(Commit2 repo0, SplitOffFilesDialog dialog0, CommandContext runner0, Set<FsPath> otherFiles, Set<FsPath> selectedFiles, RepositoryInfo window0, Sha1Digest commit0) {
		this.repo=repo0;
		this.dialog=dialog0;
		this.runner=runner0;
		this.otherFiles=otherFiles;
		this.selectedFiles=selectedFiles;
		this.window=window0;
		this.commit=commit0;
	}

	@Override
	protected void resetCache() {
		final String commitMessage = this.repo.getMessage();
		final String dialogMessage = this.dialog.getMessage();
		// The dialog values are read before run and captured as locals, so the command works from
		// the choices made at this moment.
		final boolean splitBefore = this.dialog.isSplitBefore();

		this.runner.run((context, param1, param2, scope) -> {
			final PersonIdent2 author = this.repo.getAuthor();

			final String message1, message2;
			final Set<FsPath> files;

			if (splitBefore) {
				message1 = dialogMessage;
				message2 = commitMessage;
				files = this.otherFiles;
			} else {
				message1 = commitMessage;
				message2 = dialogMessage;
				files = this.selectedFiles;
			}

			// Files are passed sorted by hierarchy. With a selected out of a, b and c, split
			// before passes [b, c] and split after passes [a].
			this.runner.registerCommand(new SquashStep(
					this.window, this.commit, CollectionUtils.sortedCopy(files, FsPathComparator.hierarchy),
					author, message1, author, message2
			), new OperationName(RebaseStrings.getSplitOffFilesMenuLabel()));

			// Returns null, so no UI callback follows.
			return null;
		});
	}
}
