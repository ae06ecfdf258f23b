/*
 * Comparator for branch tree items by name: branch nodes use their name and path entries use their
 * path. It uses natural ordering with case sensitivity set by the constructor.
 */
package norterex;

import java.util.Comparator;

import org.jetbrains.annotations.Nullable;

class NameComparator implements Comparator {

	/**
	 * Passed straight to Comparators.naturalCompareIgnoreCase on each comparison.
	 */
	private final boolean ignoreCase;

	protected NameComparator(boolean ignoreCase) {
		this.ignoreCase = ignoreCase;
	}

	public int compareItems(ColumnRendererFactory qv, ColumnRendererFactory qv1) {
		String left = nameOf(qv);
		String right = nameOf(qv1);
		// If either item has no name, the result is 0, so such items compare equal to everything.
		return left != null && right != null ? Comparators.naturalCompareIgnoreCase(left, right, this.ignoreCase) : 0;
	}

	@Nullable
	private String nameOf(ColumnRendererFactory qv) {
		if (qv instanceof BranchNode bn) {
			return bn.getName();
		} else {
			return qv instanceof LiteralBranchEntry ? ((LiteralBranchEntry)qv).getPath() : null;
		}
	}

	@Override
	public int compare(Object o1, Object o2) {
		return this.compareItems((ColumnRendererFactory)o1, (ColumnRendererFactory)o2);
	}
}
