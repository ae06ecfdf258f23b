/*
 * Repository operation that resets HEAD to its parent, reports the change, and passes the undone
 * commit's message to a callback.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class UndoLastCommitTask extends SingleRepositoryOperation {
	private final ChangeCallback undoHandler;

	public UndoLastCommitTask(RepositoryInfo repository, @NotNull ChangeCallback undoHandler) {
		super(repository);
		this.undoHandler = undoHandler;
	}

	@Override
	protected EdtTask runOnRepository(
			@NotNull TaskContext side, @NotNull RepositoryClient client, @NotNull CommandOutputSink output,
			@NotNull RepositoryChangeListener listener, @NotNull ProgressSink progress, @NotNull Flag flag) throws GitException {
		LOG.info("Undo Last Commit " + side);
		Repository6 repo = client.openRepository();
		// HEAD is read before resetToParent, so the message given to the callback belongs to the
		// commit being undone. A missing head or commit fails the assertion.
		Commit2 commit = Assertions.requireNotNull(repo.getCommit(Assertions.requireNotNull(repo.getHeadCommit())));
		client.createResetCommand().resetToParent(output.getMonitor());
		listener.notifyChanged(side, ChangeType.INFINITY, false);
		String messageOrNull = commit.getMessage();
		this.undoHandler.onResult(client.getRepository(), messageOrNull);
		return null;
	}
}
