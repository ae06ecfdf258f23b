/*
 * Runs git clean in three steps: preview which files would go, ask the user to confirm that list,
 * then delete. The mode and directory flag given at construction are used for both the preview and
 * the real clean, so the user confirms exactly the set that git then removes. The owning CleanJob
 * supplies the shell scope and editor options for the confirmation dialog.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CleanTask extends SingleRepositoryOperation {

	final CleanMode cleanMode;
	final boolean untrackedDirectories;
	final OperationName progress;
	final CleanJob job;

	CleanTask(
			CleanJob job, RepoPaths paths, CleanMode cleanMode, boolean untrackedDirectories, OperationName progress) {
		super(paths);
		this.job=job;

		this.cleanMode = cleanMode;
		this.untrackedDirectories = untrackedDirectories;
		this.progress = progress;
	}

	@Override
	@Nullable
	protected EdtTask runOnRepository(@NotNull TaskContext context, @NotNull RepositoryClient client, @NotNull CommandOutputSink commandOutput, @NotNull RepositoryChangeListener changeListener, @NotNull ProgressSink progressSink, @NotNull Flag cancelFlag) throws GitException {
		OperationsLog.info("Clean " + context + " (type=" + cleanMode + ";directories=" + untrackedDirectories + ")");
		final CleanCommand cleanCommand = client.createCleanCommand();
		// The preview deletes nothing; it only returns the paths git would remove.
		final List<String> files = cleanCommand.previewClean(cleanMode, untrackedDirectories, commandOutput.getMonitor());
		// When nothing would be deleted, the success message is cleared and an info dialog shown
		// on the UI thread replaces it.
		if (files.isEmpty()) {
			progress.setSuccessMessage(null);
			return scope -> MessageDialog2.info("sgCleanNoFilesFound", "Clean Working Tree", "No files found to be deleted.", "Your repository only seems to contain tracked files.", false, scope).show(OptionHandler.NO_OP);
		}
		ShellScope parent = job.parent;
		ActionOptions options = job.context;
		// The confirmation dialog is built inside the loader; if it does not succeed (for example
		// the user declines), the success message is cleared and nothing is deleted.
		if (!BlockingLoader.succeeds(() -> {
			final ListDialog dialog = new CleanConfirmDialog(
					this,
					files,
					"sgCleanDeleteFiles",
					"Clean Working Tree",
					"Do you want to delete these files?",
					"Git reported following files and directories to be deleted:",
					"Delete Files", parent);
			// The dialog is placed using the "clean.confirmation" key, the width 500 and the first
			// editor of the options' editor pair.
			dialog.setPlacer("clean.confirmation", 500, options.getEditorPair().getFirst());
			return dialog;
		})) {
			progress.setSuccessMessage(null);
			return null;
		}
		cleanCommand.clean(cleanMode, untrackedDirectories, commandOutput.getMonitor());

		// Reported with ChangeType.INFINITY because the clean may touch any part of the working
		// tree.
		changeListener.notifyChanged(context, ChangeType.INFINITY, false);

		return null;
	}
}
