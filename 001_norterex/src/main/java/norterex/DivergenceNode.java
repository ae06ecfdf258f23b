package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The divergence data a commit carries during the walk: the pairs whose tip reaches it and that
 * are still open, and the pairs already completed in it. Any change to either set marks the node
 * as changed, so that only changed nodes are pruned.
 */
class DivergenceNode {
	@NotNull
	final PairSet activePairs;
	@NotNull
	final PairSet completedPairs;
	/**
	 * Set by onChanged; nothing here resets it.
	 */
	boolean changed;

	/**
	 * The list holds every pair of the calculation, indexed as {@link DivergencePair#index}.
	 */
	DivergenceNode(@NotNull List pairList) {
		// Each set is given this node, through which a change can reach onChanged.
		this.activePairs = new ObjectSet(this, DivergenceCalculator.setFactory.create(pairList));
		this.completedPairs = new ObjectSet(this, DivergenceCalculator.setFactory.create(pairList));
	}

	void onChanged() {
		this.changed = true;
	}
}
