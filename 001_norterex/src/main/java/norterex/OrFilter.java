/*
 * Matches a node when any wrapped filter accepts it, stopping at the first. With no filters,
 * nothing matches.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class OrFilter implements NodeFilter {

	private final NodeFilter[] filters;

	@Override
	public boolean matches(TrackingGraphNode node) {
		for (NodeFilter filter : filters) if (filter.matches(node)) return true;
		return false;
	}

	public OrFilter(@NotNull NodeFilter... filters) {
		this.filters = filters;
	}

}
