/*
 * Holds one repository's branch and working-copy status and exposes it through the EntryInfo
 * getters, each of which returns a field with a different name. The update and set methods change
 * a field only when the new value differs and return whether it did, so a caller can tell whether
 * a refresh changed anything.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ChangeState implements EntryInfo {
	int ahead;
	int behind;
	@Nullable
	String trackedBranch;
	boolean hasChanges;
	@Nullable
	String currentBranch;
	boolean conflicted;
	boolean modified;
	long lastFetchTime;
	long lastCommitTime;
	long lastPushTime;
	int stashCount;
	boolean locked;

	/**
	 * Returns the ahead count, but 0 when a tracked branch is set and differs from the current
	 * branch. For example, tracked "main" with current "dev" gives 0.
	 */
	@Override
	public int getIndex() {
		return this.trackedBranch != null && !Objects.equals(this.trackedBranch, this.currentBranch) ? 0 : this.ahead;
	}

	@Override
	public int getLevel() {
		return this.trackedBranch != null && !Objects.equals(this.trackedBranch, this.currentBranch) ? 0 : this.behind;
	}

	/**
	 * The directory flag means conflicted, the hidden flag means modified, and the expanded flag
	 * below means hasChanges.
	 */
	@Override
	public boolean isDirectory() {
		return this.conflicted;
	}

	@Override
	public boolean isHidden() {
		return this.modified;
	}

	@Override
	@Nullable
	public String getTarget() {
		return this.trackedBranch;
	}

	@Override
	public boolean isExpanded() {
		return this.hasChanges;
	}

	@Override
	public long getCreationTime() {
		return this.lastFetchTime;
	}

	@Override
	public long getModificationTime() {
		return this.lastCommitTime;
	}

	/**
	 * Returns the last push time, not a size.
	 */
	@Override
	public long getSize() {
		return this.lastPushTime;
	}

	@Override
	public boolean isSelected() {
		return this.locked;
	}

	/**
	 * Replaces ahead, behind and the current branch together, and returns false when all three
	 * already match.
	 */
	final boolean updateBranch(final int ahead, final int behind, @Nullable final String branch) {
		if (this.ahead == ahead && this.behind == behind && Objects.equals(this.currentBranch, branch)) {
			return false;
		}
		this.ahead = ahead;
		this.behind = behind;
		this.currentBranch = branch;
		return true;
	}

	private boolean setTrackedBranch(@NotNull final String trackedBranch) {
		if (Objects.equals(this.trackedBranch, trackedBranch)) {
			return false;
		}
		this.trackedBranch = trackedBranch;
		return true;
	}

	private boolean setHasChanges(final boolean hasChanges) {
		if (this.hasChanges == hasChanges) {
			return false;
		}
		this.hasChanges = hasChanges;
		return true;
	}

	final boolean setConflicted(final boolean conflicted) {
		if (this.conflicted == conflicted) {
			return false;
		}
		this.conflicted = conflicted;
		return true;
	}

	final boolean setModified(final boolean modified) {
		if (this.modified == modified) {
			return false;
		}
		this.modified = modified;
		return true;
	}

	/**
	 * Copies only the branch and change fields, so the times, stash count and lock flag stay at
	 * their defaults.
	 */
	private static ChangeState copyOf(final ChangeState other) {
		final ChangeState copy = new ChangeState();
		copy.ahead = other.ahead;
		copy.behind = other.behind;
		copy.trackedBranch = other.trackedBranch;
		copy.hasChanges = other.hasChanges;
		copy.currentBranch = other.currentBranch;
		copy.conflicted = other.conflicted;
		copy.modified = other.modified;
		return copy;
	}
}
