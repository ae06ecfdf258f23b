/*
 * Stateless singleton comparator that orders RefEntry objects by their source paths in
 * FsPathComparator.hierarchy order; compare casts both arguments, so any other type throws
 * ClassCastException.
 */
package norterex;

import java.util.Comparator;

public class RefEntryPathComparator implements Comparator {
	public static final RefEntryPathComparator INSTANCE = new RefEntryPathComparator();
	private RefEntryPathComparator() { }
	
	public int compareEntries(RefEntry en, RefEntry en2) {
		return FsPathComparator.hierarchy.compare(en.getFromRefCopy(), en2.getFromRefCopy());
	}
	
	@Override
	public int compare(Object o, Object o2) {
		return compareEntries((RefEntry)o, (RefEntry)o2);
	}
}
