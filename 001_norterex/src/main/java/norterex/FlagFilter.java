/*
 * Matches nodes whose flags include every constructor flag. An empty flag list matches every node.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class FlagFilter implements NodeFilter {

	private final FlagSet flags;

	@Override
	public boolean matches(TrackingGraphNode node) {
		return node.flags.hasAll(flags);
	}

	public FlagFilter(@NotNull TrackingFlag... flags) {
		this.flags = FlagSet.of(flags);
	}

}
