package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads which changes of the repository are staged already off the UI thread, and then opens the
 * commit dialog for the selected changes with the staged ones preselected.
 */
final class CommitWithOptionsOperation implements Job {
	final WorkTreeCommitAction owner;
	final RepositoryInfo repository;
	final RepositoryClientFactory clientFactory;
	final RepositoryInfo target;
	final ChangeSet selection;
	final boolean isStagedOnly;

	CommitWithOptionsOperation(WorkTreeCommitAction owner, RepositoryInfo repository, RepositoryClientFactory clientFactory, RepositoryInfo target, ChangeSet selection, boolean isStagedOnly) {
		this.owner = owner;
		this.repository = repository;
		this.clientFactory = clientFactory;
		this.target = target;
		this.selection = selection;
		this.isStagedOnly = isStagedOnly;
	}

	@Override
	@Nullable
	public EdtTask run(@NotNull ProgressSink progress, @NotNull Flag flag) {
		final ChangeSet preselection;
		try {
			preselection = StagedCommitOperation.readStagedChanges(this.clientFactory, this.repository, FsPath.ROOT);
		} catch (final GitException ex) {
			return scope -> ExceptionReporter.report(ex, false, scope);
		}
		// Unstaged changes are part of the commit unless only staged changes were asked for.
		return scope -> this.owner.commitWithState(this.target, this.selection, preselection, this.isStagedOnly, !this.isStagedOnly, null, new CommitAmendState(), scope);
	}
}
