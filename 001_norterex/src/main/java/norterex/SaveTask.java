package norterex;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The node source handed to a query of the node database cache; it reads the nodes already stored
 * in the opened cache.
 */
class SaveTask implements NodeSource {
	@NotNull
	private final NodeCache cache;
	@NotNull
	private final SubtreeWalker walker;
	@NotNull
	private final CommitNodeFileCache nodes;

	SaveTask(@NotNull NodeCache cache, @NotNull SubtreeWalker walker, @NotNull CommitNodeFileCache nodes) {
		this.cache = cache;
		this.walker = walker;
		this.nodes = nodes;
	}

	@Override
	@Nullable
	public CommitNode3 findNode(@NotNull Sha1Digest id) {
		return walker.mapNode(nodes.findById(id));
	}

	@Override
	@Nullable
	public CommitNode3 peekNode(@NotNull Sha1Digest id) {
		return nodes.findById(id);
	}

	@Override
	@NotNull
	public CommitParentProvider getRefs() {
		return walker;
	}

	@Override
	@NotNull
	public NodeIndexRange getNodeIndexRange() {
		return cache.getGraphData();
	}

	@Override
	@NotNull
	public UpdateCounts walk(@NotNull Collection<Sha1Digest> ids, @NotNull NodeProcessor processor) throws GitException {
		return cache.walkTree(ids, processor, walker);
	}
}
