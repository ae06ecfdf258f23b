package norterex;

import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Prepares the node graph for a full repository comparison and subsequent
 * generation of commit comparators as needed.
 */
public class ComparatorFactory {

	//
	// data
	//

	private final NodeCacheDelegate graph;


	//
	// public static methods
	//

	public static ComparatorFactory create(@NotNull Repository4 gitRepo, Set additionalRefs,
			@NotNull GitRepository settings)
			throws GitException {
		if (gitRepo == null) {
			throwNullCheck(0);
		}
		if (settings == null) {
			throwNullCheck(1);
		}
		// The graph is fetched for all repository refs before any comparator is handed out, so
		// comparators see a filled graph.
		NodeCacheDelegate nodeGraph = NodeCaches.get(settings);
		// The additional commits (e.g. ref values from before a fetch) are fetched with the refs.
		nodeGraph.fetch(CollectionUtils.union(new Collection[]{gitRepo.getIds(), additionalRefs}), () -> settings, CommitProgressListener.NOOP);
		return new ComparatorFactory(nodeGraph);
	}


	//
	// constructor
	//

	private ComparatorFactory(@NotNull NodeCacheDelegate nodeGraph) {
		if (nodeGraph == null) {
			throwNullCheck(2);
		}
		this.graph = nodeGraph;
	}


	//
	// public methods
	//

	public CommitComparator createComparator() {
		// This checker accepts every commit, so comparators built here never reject a start
		// commit.
		return new CommitComparator(graph, objectId -> {
		});
	}


	private static void throwNullCheck(int argNumber) {
		String template;
		switch (argNumber) {
			default:
				template = "Argument %s for @NotNull parameter must not be null";
				break;
		}
		Object[] arguments = new Object[1];
		switch (argNumber) {
			case 1:
				arguments[0] = "2";
				break;
			default:
				arguments[0] = "0";
				break;
		}
		String msg = String.format(template, arguments);
		RuntimeException ex;
		switch (argNumber) {
			default:
				ex = new IllegalArgumentException(msg);
				break;
		}
		throw ex;
	}
}
