/*
 * Compares nodes by the Integer rank mapped to each node. The key is the negated rank, so a larger
 * rank gives a smaller key.
 */
package norterex;

import java.util.Map;

class RankComparator
	extends LongKeyComparator
{
	final Map ranks;

	RankComparator(RepositoryLocator locator, Map rankMap) {
		super();
		ranks = rankMap;
	}

	protected long rankOf(ExpandableNode node) {
		return -((Integer)ranks.get(node)).intValue();
	}

	@Override
	protected long keyOf(Object obj) {
		return rankOf((ExpandableNode)obj);
	}
}
