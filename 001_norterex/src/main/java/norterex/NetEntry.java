/*
 * Value record for one ref in the net. It holds the ref, an optional parent ref and merge ref, a
 * merge flag, the ref's digest, and optional target and extra digests. When a target is given, the
 * constructor also builds a CommitPair from the ref's full name, its digest and the target. equals
 * and hashCode cover the seven constructor values but not pair or branchStatus.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class NetEntry {

	private final CommitRef3 commitId;

	final CommitRef3 parentId;
	final boolean isMerge;
	final CommitRef3 mergeId;
	final Sha1Digest refValue;
	final Sha1Digest targetValue;
	private final Sha1Digest extraValue;
	final CommitPair pair;

	/**
	 * The constructor does not set this field, and it is excluded from equals and hashCode, so
	 * changing it keeps an entry's place in hashed collections. CommitNetView.findBranch reads it.
	 */
	@Nullable
	BranchTrackingStatus branchStatus;

	protected NetEntry(@NotNull CommitRef3 commit, @Nullable CommitRef3 parent, boolean merge, @Nullable CommitRef3 mergeId, @NotNull Sha1Digest refValue, @Nullable Sha1Digest tgt, @Nullable Sha1Digest extraValue) {
		this.commitId = commit;
		this.parentId = parent;
		this.isMerge = merge;
		this.mergeId = mergeId;
		this.refValue = refValue;
		this.targetValue = tgt;
		this.extraValue = extraValue;
		// pair is null exactly when tgt is null.
		this.pair = tgt != null ? new CommitPair(commit.getFullName(), refValue, tgt) : null;
	}

	@Override
	public boolean equals(Object o) {
		if(this == o) {
			return true;
		} else if(o != null && this.getClass() == o.getClass()) {
			NetEntry netEntry = (NetEntry)o;
			if(!this.commitId.equals(netEntry.commitId)) {
				return false;
			} else {
				// Each labelled block is a null-safe equality check. It breaks out when both
				// values are null or equal; falling through returns false.
				parentCheck: {
					if(this.parentId != null) {
						if(this.parentId.equals(netEntry.parentId)) {
							break parentCheck;
						}
					} else if(netEntry.parentId == null) {
						break parentCheck;
					}

					return false;
				}

				if(this.isMerge != netEntry.isMerge) {
					return false;
				} else {
					mergeCheck: {
						if(this.mergeId != null) {
							if(this.mergeId.equals(netEntry.mergeId)) {
								break mergeCheck;
							}
						} else if(netEntry.mergeId == null) {
							break mergeCheck;
						}

						return false;
					}

					if(!this.refValue.equals(netEntry.refValue)) {
						return false;
					} else {
						targetCheck: {
							if(this.targetValue != null) {
								if(this.targetValue.equals(netEntry.targetValue)) {
									break targetCheck;
								}
							} else if(netEntry.targetValue == null) {
								break targetCheck;
							}

							return false;
						}

						if(this.extraValue != null) {
							return this.extraValue.equals(netEntry.extraValue);
						} else {
							return netEntry.extraValue == null;
						}
					}
				}
			}
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// Uses the usual 31-multiplier chain. A null field adds 0, and isMerge adds 1 or 0, so two
		// entries equal under equals always hash alike.
		int result = this.commitId.hashCode();
		result = 31 * result + (this.parentId != null ? this.parentId.hashCode() : 0);
		result = 31 * result + (this.isMerge ? 1 : 0);
		result = 31 * result + (this.mergeId != null ? this.mergeId.hashCode() : 0);
		result = 31 * result + this.refValue.hashCode();
		result = 31 * result + (this.targetValue != null ? this.targetValue.hashCode() : 0);
		result = 31 * result + (this.extraValue != null ? this.extraValue.hashCode() : 0);
		return result;
	}
}
