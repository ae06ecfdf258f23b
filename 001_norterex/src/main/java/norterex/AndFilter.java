/*
 * Matches a tracking graph node only when every wrapped filter accepts it. With no filters, every
 * node matches.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class AndFilter implements NodeFilter {

	private final NodeFilter[] filters;

	@Override
	public boolean matches(TrackingGraphNode node) {
		// Stops at the first filter that rejects the node, so later filters are not evaluated.
		for (NodeFilter filter : filters) if (!filter.matches(node)) return false;
		return true;
	}

	public AndFilter(@NotNull NodeFilter... filters) {
		this.filters = filters;
	}

}
