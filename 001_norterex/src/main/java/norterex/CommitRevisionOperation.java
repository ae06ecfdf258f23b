package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads all staged changes of a repository in a merging, cherry-picking or reverting state off the
 * UI thread, and then resumes the commit of that operation with them.
 */
final class CommitRevisionOperation implements Job {
	final WorkTreeCommitAction owner;
	final TreeProvider selection;
	final RepositoryClientFactory clientFactory;
	final RepositoryState state;
	final RepositoryInfo repository;
	@Nullable
	final String warning;
	final ShellScope scope;

	CommitRevisionOperation(WorkTreeCommitAction owner, TreeProvider selection, RepositoryClientFactory clientFactory, RepositoryState state, RepositoryInfo repository, @Nullable String warning, ShellScope scope) {
		this.owner = owner;
		this.selection = selection;
		this.clientFactory = clientFactory;
		this.state = state;
		this.repository = repository;
		this.warning = warning;
		this.scope = scope;
	}

	@Override
	@Nullable
	public EdtTask run(@NotNull ProgressSink progress, @NotNull Flag flag) {
		final ChangeSet changes;
		try {
			changes = StagedCommitOperation.readStagedChanges(this.clientFactory, this.repository, this.selection.getRefName());
		} catch (final GitException ex) {
			return s -> ExceptionReporter.report(ex, false, s);
		}
		return s -> {
			// The warning tells the user that all staged changes were selected.
			if (this.warning != null) {
				MessageDialogs.showInfoLater("sgCommitAllStagedChangesSelected", CommitStrings.getCommitLabel(), this.warning, null, false, this.scope);
			}
			this.owner.resumeOperation(this.state, changes, this.repository, this.owner.messageProvider, null, this.scope);
		};
	}
}
