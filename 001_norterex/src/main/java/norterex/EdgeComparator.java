/*
 * Orders edges by their source vertex's ranking value, then by its start row; edges still tied
 * must share one source (asserted) and are ordered by where each target's value appears in that
 * source's list from LayoutContext.parentsOf.
 */
package norterex;

import java.util.Comparator;
import java.util.List;

class EdgeComparator implements Comparator {
	private final LayoutContext repository;

	public EdgeComparator(final LayoutContext repository) {
		this.repository = repository;
	}

	public int compareEdges(final GraphEdge edge1, final GraphEdge edge2) {
		final LayoutInfo from1 = edge1.getFrom();
		final LayoutInfo from2 = edge2.getFrom();

		final int p = Comparators.compareInts(from1.getRanking().getValue(), from2.getRanking().getValue());
		if (p != 0) {
			return p;
		}

		final int q = Comparators.compareInts(from1.getStartRow(), from2.getStartRow());
		if (q != 0) {
			return q;
		}

		Assertions.assertTrue(from1 == from2);

		// Same source vertex: order by parent position
		final List others = repository.parentsOf(from1.getValue());
		final Object toValue1 = edge1.getTo().getValue();
		final Object toValue2 = edge2.getTo().getValue();
		// List.indexOf gives -1 for a target outside the parent list, so such an edge sorts before
		// every listed parent.
		return Comparators.compareInts(others.indexOf(toValue1), others.indexOf(toValue2));
	}

	public int compare(final Object arg0, final Object arg1) {
		return compareEdges((GraphEdge) arg0, (GraphEdge) arg1);
	}
}
