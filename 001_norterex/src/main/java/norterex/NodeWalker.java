package norterex;

import java.util.ArrayList;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Links hidden commits to the commits they lead to, so that a visible commit found later in the
 * walk can collect the chain of hidden commits linked to it.
 */
final class NodeWalker {
	/**
	 * Each key holds the hidden commits that were linked to it.
	 */
	private final MultiMap links = MultiMap.newOrderedMultimap();

	NodeWalker(@NotNull NodeIndexRange source) {
	}

	void link(@NotNull CommitNode3 target, @NotNull CommitNode3 hidden) {
		this.links.put(target, hidden);
	}

	/**
	 * Passes every hidden commit linked to the node; the list is copied, so the consumer may link
	 * more commits.
	 */
	void forEachParent(@NotNull CommitNode3 node, @NotNull Consumer<CommitNode3> consumer) {
		for (Object linked : new ArrayList<>(this.links.get(node))) {
			consumer.accept((CommitNode3) linked);
		}
	}

	/**
	 * Drops the links of a node once its chain has been collected, so no other commit collects it
	 * again.
	 */
	void addAncestors(@NotNull CommitNode3 node) {
		this.links.removeAll(node);
	}
}
