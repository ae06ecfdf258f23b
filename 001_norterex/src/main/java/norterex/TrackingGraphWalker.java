package norterex;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Adds the commits of a walk to a tracking graph: each visited commit gets its push state, its
 * lineage, its info and its parents, and its flags are passed on to the parents. A commit that
 * carries all walked flags is common to every tracked ref; the walk stops once no reached commit
 * is left that lacks a flag and more than depth common commits were added.
 */
class TrackingGraphWalker implements NetProcessor {
	@NotNull
	private final TrackingGraph graph;
	@NotNull
	private final CommitInfoLoader infoLoader;
	@NotNull
	private final FlagSet flags;
	private final int depth;
	/**
	 * Reached but not yet visited commits that are not common.
	 */
	private final Set<Sha1Digest> pending = new HashSet<>();
	private int commonCount;

	TrackingGraphWalker(@NotNull TrackingGraph graph, @NotNull CommitInfoLoader infoLoader, @NotNull FlagSet flags, int depth) {
		this.graph = graph;
		this.infoLoader = infoLoader;
		this.flags = flags;
		this.depth = depth;
	}

	@Override
	public boolean process(@NotNull CommitHandle entry, @NotNull RepositoryView view) throws GitException {
		final Sha1Digest id = entry.getId();
		final TrackingGraphNode node = graph.getOrCreateNode(id);
		pending.remove(id);
		node.pushState = view.getPushState(entry);
		node.mode = view.getLineageOf(entry);
		node.info = infoLoader.loadCommit(id);

		view.walk(entry, parentId -> {
			node.addParent(graph.getOrCreateNode(parentId));
			return true;
		});
		TrackingGraph.propagateFrom(node);

		if (node.flags.hasAll(flags)) {
			commonCount++;
		}
		for (TrackingGraphNode parent : node.parents) {
			if (parent.flags.hasAll(flags)) {
				pending.remove(parent.ref);
			}
			else {
				pending.add(parent.ref);
			}
		}
		return !pending.isEmpty() || commonCount <= depth;
	}
}
