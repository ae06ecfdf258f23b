/*
 * Selects the common group for GraphLayout.layout. It accepts LOCAL, REMOTE or ANCESTOR nodes not
 * already in the ahead, behind or auxiliary lists. It limits those carrying all required flags,
 * counting them across calls, so each instance serves a single selection.
 */
package norterex;

import java.util.List;

class LaneFilter implements NodeFilter {
	final List aheadNodes;
	final List behindNodes;
	final List auxNodes;
	final FlagSet requiredFlags;
	final boolean limitToTotal;
	private int count;
	final TrackingGraph source;

	LaneFilter(List aheadNodes, List behindNodes, List auxNodes, FlagSet requiredFlags, boolean isFirstLane, TrackingGraph source) {
		this.aheadNodes = aheadNodes;
		this.behindNodes = behindNodes;
		this.auxNodes = auxNodes;
		this.requiredFlags = requiredFlags;
		this.limitToTotal = isFirstLane;
		this.source = source;
	}

	/**
	 * Nodes lacking a required flag are accepted freely. With limitToTotal, flagged nodes pass
	 * until the count exceeds source.getDepth(). Otherwise only the first counted node passes, and
	 * only when at least two children carry any required flag.
	 */
	@Override
	public boolean matches(TrackingGraphNode node) {
		final FlagSet flags = node.getFlags();
		final boolean isOtherLane = (flags.has(TrackingFlag.LOCAL) || flags.has(TrackingFlag.REMOTE) || flags.has(TrackingFlag.ANCESTOR)) &&
				!aheadNodes.contains(node.getRef())
				&&
				!behindNodes.contains(node.getRef())
				&&
				!auxNodes.contains(node.getRef());
		final boolean isWithin = isOtherLane && flags.hasAll(requiredFlags);
		count += isWithin ? 1 : 0;
		if (!isOtherLane) {
			return false;
		}
		if (!isWithin) {
			return true;
		}
		if (limitToTotal) {
			return count <= source.getDepth();
		}
		if (count <= 1) {
			int withinCount = 0;
			for (TrackingGraphNode child : (List<TrackingGraphNode>) node.getChildren()) {
				if (child.getFlags().hasAny(requiredFlags)) {
					withinCount++;
				}
			}
			return withinCount >= 2;
		}
		return false;
	}
}
