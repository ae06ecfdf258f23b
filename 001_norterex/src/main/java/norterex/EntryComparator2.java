package norterex;

import java.util.Comparator;

/**
 * Orders ref entries by their source path in hierarchy order; a raw Comparator, so anything other
 * than a RefEntry fails with ClassCastException.
 */
public class EntryComparator2 implements Comparator {
	public static final EntryComparator2 INSTANCE = new EntryComparator2();
	/**
	 * Single shared instance; no state.
	 */
	private EntryComparator2() { }
	
	public int compareEntries(RefEntry en, RefEntry en2) {
		return FsPathComparator.hierarchy.compare(en.getFromRefCopy(), en2.getFromRefCopy());
	}
	
	@Override
	public int compare(Object o, Object o2) {
		return compareEntries((RefEntry)o, (RefEntry)o2);
	}
}
