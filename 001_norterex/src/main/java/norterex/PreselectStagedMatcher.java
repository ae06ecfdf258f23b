package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Accepts every entry, and notes whether one of them is a file that exists locally although it is
 * marked for removal in the index.
 */
final class PreselectStagedMatcher implements ChangeMatcher {
	final WorkTreeCommitAction owner;
	boolean sawStaged;

	PreselectStagedMatcher(WorkTreeCommitAction owner) {
		this.owner = owner;
	}

	@Override
	public boolean doesMatch(@Nullable IndexStatus status, @Nullable WorkTreeFileStatus index, @Nullable WorkingTreeStatus workTree) {
		// A file removed from the index but still present shows up as untracked in the working tree.
		if (status == IndexStatus.REMOVED && index == WorkTreeFileStatus.UNTRACKED) {
			this.sawStaged = true;
		}
		return true;
	}

	@Override
	public boolean needsFileContent() {
		return false;
	}
}
