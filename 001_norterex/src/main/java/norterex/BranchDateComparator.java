/*
 * Orders branch tree items by a numeric value taken from each branch node, with larger-first
 * ordering when both values are positive. A path entry is resolved through the path-to-children
 * map to its first child, repeatedly, until a branch node is reached. Items with no positive value
 * on either side fall back to case-sensitive natural name comparison.
 */
package norterex;

import java.util.List;
import java.util.Map;

class BranchDateComparator extends NameComparator {

	private final Map childrenByName;

	protected BranchDateComparator(Map childrenByName) {
		super(false);
		this.childrenByName = childrenByName;
	}

	@Override
	public int compareItems(ColumnRendererFactory qv, ColumnRendererFactory qv1) {
		long left = nameOf(qv);
		long right = nameOf(qv1);
		if (left > 0L && right > 0L) {
			// The negation reverses the order compareLongs gives; equal values fall through to the
			// name comparison.
			int result = -Comparators.compareLongs(left, right);
			if (result != 0) {
				return result;
			}
		}

		return super.compareItems(qv, qv1);
	}

	private long nameOf(ColumnRendererFactory qv) {
		while(true) {
			if (qv instanceof BranchNode bn) {
				return bn.getValue();
			}

			if (!(qv instanceof LiteralBranchEntry)) {
				break;
			}

			LiteralBranchEntry entry = (LiteralBranchEntry)qv;
			String path = entry.getPath();
			// A missing or empty child list ends the walk with 0, which disables the value
			// comparison.
			List list = (List)this.childrenByName.get(path);
			if (list == null || list.size() <= 0) {
				break;
			}

			qv = (ColumnRendererFactory) list.getFirst();
		}

		return 0L;
	}

	@Override
	public int compare(Object o1, Object o2) {
		return this.compareItems((ColumnRendererFactory)o1, (ColumnRendererFactory)o2);
	}
}
