package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Answer to the question about local files marked for removal: once confirmed, the changes are
 * committed as staged changes only.
 */
final class RemovedFilesDecisionHandler extends OptionHandler2 {
	final WorkTreeCommitAction owner;
	final PreselectStagedMatcher matcher;
	final ChangeSet selection;
	@Nullable
	final RepositoryInfo repository;
	final boolean isStagedOnly;
	final ShellScope scope;

	RemovedFilesDecisionHandler(WorkTreeCommitAction owner, PreselectStagedMatcher matcher, ChangeSet selection, @Nullable RepositoryInfo repository, boolean isStagedOnly, ShellScope scope) {
		this.owner = owner;
		this.matcher = matcher;
		this.selection = selection;
		this.repository = repository;
		this.isStagedOnly = isStagedOnly;
		this.scope = scope;
	}

	@Override
	protected void resetCache() {
		this.owner.commitRepository(this.selection, this.repository, true, this.scope);
	}
}
