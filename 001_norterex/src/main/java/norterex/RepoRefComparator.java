/*
 * Raw Comparator that orders HeadInfoImpl values by full ref name, then by the hex of the head id;
 * compare casts, so any other element type throws ClassCastException.
 */
package norterex;

import java.util.Comparator;

public class RepoRefComparator implements Comparator {
	public static final RepoRefComparator INSTANCE = new RepoRefComparator();

	private RepoRefComparator() {
	}

	public int compareRepoRefs(HeadInfoImpl r1, HeadInfoImpl r2) {
		final int i = FullNameComparator.INSTANCE.compareFullNames(r1.getRef(), r2.getRef());
		if (i != 0) {
			return i;
		}

		// Ties on the ref are broken by the head's hex string
		return r1.getHead().toHexString().compareTo(r2.getHead().toHexString());
	}

	@Override
	public int compare(Object o1, Object o2) {
		return compareRepoRefs((HeadInfoImpl) o1, (HeadInfoImpl) o2);
	}
}
