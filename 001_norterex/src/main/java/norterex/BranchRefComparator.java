/*
 * Orders refs with tags first, then local branches, then remote refs, breaking ties by
 * case-insensitive full name. rank throws BugException for any other ref, so callers must pass
 * only those three kinds.
 */
package norterex;

import java.util.Comparator;

class BranchRefComparator implements Comparator {
	public int compareBranches(CommitRef3 ref1, CommitRef3 ref2) {
		final int result = Integer.compare(rank(ref1), rank(ref2));
		return result != 0 ? result : ref1.getFullName().compareToIgnoreCase(ref2.getFullName());
	}

	private int rank(CommitRef3 ref) {
		if (ref.isTag()) {
			return 0;
		}
		if (ref.isBranch()) {
			return 1;
		}
		if (ref.hasRemote()) {
			return 2;
		}
		throw new BugException();
	}

	@Override
	public int compare(Object o1, Object o2) {
		return compareBranches((CommitRef3) o1, (CommitRef3) o2);
	}
}
