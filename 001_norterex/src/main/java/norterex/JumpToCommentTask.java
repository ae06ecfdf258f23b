/*
 * Action that jumps to a comment inside a progress dialog. It reveals the comment's anchor commit
 * in the log graph and checks that the graph's single selected ref now points at that commit. For
 * JumpTargets it then polls, on the UI thread, first until the changed-files panel selects the
 * file, then until the changes panel shows it. The dialog callback returns null on success or an
 * EdtTask that shows an error, warning or graph refresh. The two package-visible panels are read
 * by the wait conditions.
 */
package norterex;

import java.util.Objects;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

final class JumpToCommentTask extends Action {

	private final CommentRow target;
	private final LogGraphPresenter requestRunner;
	private final RefLogPanelModel selectionModel;
	final ChangedFilesPanel diffPanel;
	final ChangesPanel changesPanel;
	private final DateFormatProvider preferences;
	private final Executor executor;
	private final ShellScope host;

	public JumpToCommentTask(@NotNull CommentRow target, @NotNull LogGraphPresenter requestRunner, @NotNull RefLogPanelModel selectionModel, @NotNull ChangedFilesPanel diffPanel, ChangesPanel changesPanel, @NotNull DateFormatProvider preferences, @NotNull Executor executor, @NotNull ShellScope parent) {
		this.target = target;
		this.requestRunner = requestRunner;
		this.selectionModel = selectionModel;
		this.diffPanel = diffPanel;
		this.changesPanel = changesPanel;
		this.preferences = preferences;
		this.executor = executor;
		this.host = parent;
		setText("Jump To");
	}

	@Override
	protected void execute() {
		Sha1Digest commitId = target.getCommitId();
		Revelation revelation = new Revelation(commitId, null, RefSelectionMode.SET);
		revelation.setState(CommitGraphController.refNamesOf(selectionModel.getGraphView()));

		ProgressDialog.show((model, ui) -> {

			ui.setRequested(true);

			long begin = System.currentTimeMillis();
			try {
				try {
					requestRunner.prepareReveal(revelation, model, ui);
				} catch (Cancellation e) {
					throw new CancelledException4();
				} catch (GitException e) {
					return handler -> CommandErrors.showErrorLater(e, false, handler);
				}

				Sha1Digest revealedCommitId = (Sha1Digest) DisplayManager.syncCall(() -> {
					// A missing or non-single ref selection yields null, which fails the equality
					// check below and produces the warning.
					RefNodeInfo nodeInfo = selectionModel.getSingleRef();
					return nodeInfo != null ? nodeInfo.getCommitId() : null;
				}, selectionModel);

				if (!Objects.equals(revealedCommitId, commitId)) {
					return unrevealedResult(target, "Most likely, its anchor commit " + ObjectIds.toShortString(commitId) +
							" is not reachable from the currently selected Branches.");
				}

				model.setText("Selecting comment.");

				if (!(target instanceof JumpTarget)) {
					// Targets that are not JumpTargets stop after the reveal and return a graph
					// refresh task instead of null.
					return p -> selectionModel.refreshGraph();
				}

				try {
					JumpTarget jumpTarget = (JumpTarget) target;

					model.setText("Selecting file '" + PathConverter.toRelativePath(jumpTarget.getRef()) + "'.");
					// Runs first because it selects the file in the changed-files panel before the
					// changes panel is checked for that file.
					waitForCommitInfo(jumpTarget);

					model.setText("Displaying changes for '" + PathConverter.toRelativePath(jumpTarget.getRef()) + "'.");
					waitForChanges(jumpTarget);

				} catch (WaitFailedException e) {
					return unrevealedResult(target, e.getMessage());
				}

			} finally {
				long end = System.currentTimeMillis();
				// Keeps the dialog open at least 300 ms; for example, a run of 120 ms sleeps a
				// further 0.18 s.
				if (end - begin < 300) {
					ThreadUtils.sleepSeconds((300 - (end - begin)) / 1000.0);
				}
			}

			return null;
		}, executor, getText(), true, false, host);
	}

	@NotNull
	private EdtTask unrevealedResult(CommentRow target, String message) {
		EdtTask p = handler -> MessageDialogs.showWarningLater("sgLogJumpToCommentCouldNotBeRevealed", getText(),
				"Comment '" + CommentUtils.formatHeader(target, preferences) + "' could not be revealed.",
				message, false, handler);

		return p;
	}

	private void waitForCommitInfo(JumpTarget commit) throws WaitFailedException {
		// Up to 30 checks with 0.1 s sleeps between them, about 3 s plus check time.
		waitUntil(new CommitInfoWait(this, commit), 30, 0.1,
				"Commit information for " + ObjectIds.toShortString(commit.getCommitId()) + " could not be determined within reasonable time.");
	}

	private void waitForChanges(@NotNull JumpTarget commit) throws WaitFailedException {
		// Up to 10 checks with 0.3 s sleeps between them, about 3 s plus check time.
		waitUntil(new ChangesDisplayWait(this, commit), 10, 0.3,
				"Changes display for " + PathConverter.toRelativePath(commit.getRef()) + " could not be loaded within reasonable time.");
	}

	private static void waitUntil(WaitCondition condition, int cycles, double delaySeconds, String message) throws WaitFailedException {
		for (int i = 0; i < cycles; i++) {
			// Single-element arrays carry the check's result and exception out of the lambda.
			// completed starts true, so a cycle in which the check does not run counts as done.
			WaitFailedException[] arr = new WaitFailedException[1];
			boolean[] completed = new boolean[1];
			completed[0] = true;
			DisplayManager.syncExec(() -> {
				try {
					completed[0] = condition.check();
				} catch (WaitFailedException e) {
					arr[0] = e;
				}
			}, condition);

			if (arr[0] != null) {
				// A failure thrown by the check aborts at once without further cycles; with zero
				// cycles the timeout message is thrown immediately.
				throw arr[0];
			}

			if (completed[0]) {
				return;
			}

			ThreadUtils.sleepSeconds(delaySeconds);
		}

		throw new WaitFailedException(message);
	}
}
