/*
 * Builds one short state text for a file entry from its staged state, its worktree state and its
 * rename link, and orders entries for the same column. The static methods hold the logic, and the
 * instance methods cast table rows and delegate to them. describeState checks, in order, a link on
 * the requested side, then a conflict or removal in the index, then the staged state combined with
 * the worktree change. compareStates ranks conflicts first, then worktree changes, then index
 * status.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CombinedStateColumn extends TextComparator {

	/**
	 * Describes an entry from both sides at once, using its real staged and worktree states.
	 */
	@Nullable
	public static String getStateText(@NotNull DetailedEntry entry) {
		if( entry == null ) {
			throw new IllegalArgumentException();
		}
		return describeState(entry, entry.getKeyRef(), entry.getNameRef(), ResetScope.mixed);
	}

	/**
	 * Worktree-only view: any staged state other than CONFLICTED is passed on as UNCHANGED, so a
	 * staged addition, for example, is described only by its worktree change.
	 */
	@Nullable
	public static String getDefaultStateText(DetailedEntry entry) {
		IndexStatus stagedState = entry.getKeyRef();
		return describeState(entry, stagedState == IndexStatus.CONFLICTED ? stagedState : IndexStatus.UNCHANGED, entry.getNameRef(), ResetScope.wt);
	}

	@Nullable
	public static String describeState(@NotNull DetailedEntry entry, @Nullable IndexStatus stagedState, @Nullable WorkTreeFileStatus newState, @NotNull ResetScope side) {
		if( entry == null ) {
			throw new IllegalArgumentException();
		}
		if( side == null ) {
			throw new IllegalArgumentException();
		}
		Target link = entry.getLink();
		// A link on the requested side wins over any staged state; matchesSide is false for a null
		// link, so link is non-null inside this branch.
		if( FileStatusColumn.matchesSide(link, side) ) {
			if( link.isRecursive() ) {
				// A recursive link whose worktree file is missing, with nothing staged, is
				// described by its worktree change rather than its index status.
				if( newState == WorkTreeFileStatus.MISSING && (stagedState == null || stagedState == IndexStatus.UNCHANGED) ) {
					return WorkingTreeComparator.describeChange(entry);
				}
				return IndexStateColumn.describeStatus(entry);
			}
			else if( newState == WorkTreeFileStatus.UNTRACKED ) {
				return WorkingTreeComparator.describeChange(entry);
			}
			else if( side == ResetScope.mixed && (newState == WorkTreeFileStatus.MODIFIED || newState == WorkTreeFileStatus.AS_HEAD) ) {
				return "Renamed modified";
			}
			else {
				return IndexStateColumn.describeStatus(entry);
			}
		}
		else if( stagedState == IndexStatus.CONFLICTED || stagedState == IndexStatus.REMOVED ) {
			return IndexStateColumn.describeStatus(entry);
		}
		else {
			WorkingTreeStatus status = entry.getStatus();
			if( stagedState == IndexStatus.ADDED || stagedState == IndexStatus.INTENT_TO_ADD ) {
				// If the worktree matches the index, or the entry status is UNCHANGED, only the
				// index text is shown; otherwise the worktree change follows after a space.
				if( newState == WorkTreeFileStatus.AS_INDEX || status == WorkingTreeStatus.UNCHANGED ) {
					return IndexStateColumn.describeStatus(entry);
				}
				else {
					return IndexStateColumn.describeStatus(entry) + " " + WorkingTreeComparator.describeChange(entry);
				}
			}
			else if( stagedState == IndexStatus.MODIFIED ) {
				// Example: a staged modification whose worktree file was reset to HEAD gives
				// "Staged, WT as HEAD"; any other worktree change is appended to "Staged".
				if( newState == WorkTreeFileStatus.AS_INDEX || status == WorkingTreeStatus.UNCHANGED ) {
					return "Staged";
				}
				else if( newState == WorkTreeFileStatus.AS_HEAD ) {
					return "Staged, WT as HEAD";
				}
				else {
					return "Staged " + WorkingTreeComparator.describeChange(entry);
				}
			}
			else if( stagedState == IndexStatus.UNCHANGED || stagedState == null ) {
				if( status != WorkingTreeStatus.UNCHANGED ) {
					return WorkingTreeComparator.describeChange(entry);
				}
				else {
					return IndexStatus.UNCHANGED.toString();
				}
			}
			else {
				return WorkingTreeComparator.describeChange(entry);
			}
		}
	}

	/**
	 * reversed is passed only to the two tie-breakers, not to the conflict comparison.
	 */
	public static int compareStates(@NotNull DetailedEntry entry1, @NotNull DetailedEntry entry2, boolean reversed) {
		if( entry1 == null ) {
			throw new IllegalArgumentException();
		}
		if( entry2 == null ) {
			throw new IllegalArgumentException();
		}
		IndexStatus conflicted1 = entry1.getKeyRef();
		IndexStatus conflicted2 = entry2.getKeyRef();
		int diff = Comparators.compareBooleans(conflicted1 == IndexStatus.CONFLICTED, conflicted2 == IndexStatus.CONFLICTED);
		if( diff == 0 ) {
			diff = WorkingTreeComparator.compareChanges(entry1, entry2, reversed); 
			if( diff == 0 ) {
				diff = IndexStateColumn.compareStatus(entry1, entry2, reversed);
			}
		}
		return diff;
	}

	public CombinedStateColumn() {
		super("State");
	}

	@Nullable
	public String getStateLabel(@NotNull ReadOnlyVcsNode model) {
		if( model == null ) {
			throw new IllegalArgumentException();
		}
		return getStateText((DetailedEntry) model);
	}

	public int compareModels(@NotNull ReadOnlyVcsNode model1, @NotNull ReadOnlyVcsNode model2, boolean reversed) {
		if( model1 == null ) {
			throw new IllegalArgumentException();
		}
		if( model2 == null ) {
			throw new IllegalArgumentException();
		}
		return compareStates((DetailedEntry) model1, (DetailedEntry) model2, reversed);
	}

	@Override
	protected boolean isSortable() {
		return false;
	}

	@Override
	@Nullable
	public String toText(@NotNull Object row) {
		return getStateLabel((ReadOnlyVcsNode) row);
	}

	@Override
	public int compare(@NotNull Object model1, @NotNull Object model2, boolean reversed) {
		return compareModels((ReadOnlyVcsNode) model1, (ReadOnlyVcsNode) model2, reversed);
	}
}
