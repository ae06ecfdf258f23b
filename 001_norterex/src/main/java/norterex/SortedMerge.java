/*
 * Updates a list kept in one order after the same items change in another order, without sorting
 * everything again.
 */
package norterex;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SortedMerge {
	private static final boolean debug = DebugFlags.isExpensiveCheckEnabled();

	/**
	 * l1 and l2 are the old and new lists in comparator order, and sorted holds l1's items in
	 * sortedComparator order; the result holds l2's items in sortedComparator order. Example:
	 * l1=[a,b,c], l2=[a,c2,d], where c2 compares equal to c but is a different object. Then
	 * removed={b,c} and right=[c2,d]; a keeps its place from sorted, and c2 and d are placed among
	 * the survivors.
	 */
	public static List merge(List l1, List l2, List sorted, Comparator comparator, Comparator sortedComparator) {
		if (debug) {
			Assertions.assertTrue(new HashSet(l1).equals(new HashSet(sorted)));

			Assertions.assertTrue(CollectionUtils.isSorted(l1, comparator));
			Assertions.assertTrue(CollectionUtils.isSorted(l2, comparator));
			Assertions.assertTrue(CollectionUtils.isSorted(sorted, sortedComparator));
		}
		int index1 = 0;
		int index2 = 0;
		Set removed = new HashSet();
		List right = new ArrayList();
		while ((index1 < l1.size()) && (index2 < l2.size())) {
			Object o1 = l1.get(index1);
			Object o2 = l2.get(index2);
			// Identity means the item survives unchanged; comparator equality alone still replaces
			// the old object with the new one.
			if (o1 == o2) {
				++index1;
				++index2;
			} else {
				int cmp = comparator.compare(o1, o2);
				if (cmp == 0) {
					removed.add(o1);
					right.add(o2);
					++index1;
					++index2;
				} else if (cmp < 0) {
					removed.add(o1);
					++index1;
				} else {
					right.add(o2);
					++index2;
				}
			}
		}
		while (index1 < l1.size()) {
			removed.add(l1.get(index1));
			++index1;
		}
		while (index2 < l2.size()) {
			right.add(l2.get(index2));
			++index2;
		}

		// Sorting right lets the loop below merge it in a single pass with the survivors, which
		// are already ordered.
		right.sort(sortedComparator);

		int index = 0;
		List result = new ArrayList();
		for (Iterator it = sorted.iterator(); it.hasNext();) {
			Object o = it.next();
			if (!removed.contains(o)) {
				while ((index < right.size()) && (sortedComparator.compare(right.get(index), o) < 0)) {
					result.add(right.get(index));
					++index;
				}
				result.add(o);
			}
		}
		while (index < right.size()) {
			result.add(right.get(index));
			++index;
		}
		if (debug) {
			Assertions.assertTrue(new HashSet(l2).equals(new HashSet(result)));
			Assertions.assertTrue(CollectionUtils.isSorted(result, sortedComparator));
		}
		return result;
	}
}
