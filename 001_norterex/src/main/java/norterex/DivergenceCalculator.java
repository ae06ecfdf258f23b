package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Calculates/maintains divergence data for a set of local and remote branches.
 */
public class DivergenceCalculator {

	static SetFactory setFactory;

	static {
		// Any value other than hashset or listset, including the empty default, selects the bit
		// set.
		final String setType = new SetTypeProperty().getValueOrFallback("");
		if ("hashset".equals(setType)) {
			setFactory = SetFactory.HASH_SET;
		} else if ("listset".equals(setType)) {
			setFactory = SetFactory.LIST_SET;
		} else {
			setFactory = SetFactory.BIT_SET;
		}
	}

	/*--------------------------------------
	Misc.
	--------------------------------------*/

	private static boolean assertionsEnabled = DebugFlags.isExpensiveCheckEnabled();

	/*--------------------------------------
	Fields.
	--------------------------------------*/

	private ValueCache<CommitNode3, DivergenceNode> nodeMap = new ValueCache<>();

	private Map/*<CommitPair, DivergencePair>*/ pairMap;

	/*
	All divergence pairs, including their counterparts.
	 */
	private List/*<DivergencePair>*/ pairList;

	private DivergenceNode rootNode;

	private long visitCount;

	/*
	Number of pairs that are still active.
	 */
	private int activeCount;

	/*--------------------------------------
	Helper fields.
	--------------------------------------*/

	private VisitTracker tracker;

	/*--------------------------------------
	Construction.
	--------------------------------------*/

	public static DivergenceCalculator create() {
		// A fresh calculator must be given pairs through init() before visit() is used.
		return new DivergenceCalculator();
	}

	/**
	 * Creates a new calculator that takes over the visit count of the given calculator. The new calculator can be initialized using
	 * {@link #init(List, NodeSource, NodeIndexRange)}.
	 *
	 * @param original calculator to copy
	 * @return copy
	 */
	public static DivergenceCalculator copy(@NotNull DivergenceCalculator original) {
		DivergenceCalculator copy = new DivergenceCalculator();
		copy.visitCount = original.visitCount;
		return copy;
	}

	private DivergenceCalculator() {
	}

	/*--------------------------------------
	Initialization and visit logic.
	--------------------------------------*/

	public void init(@NotNull List/*<CommitPair>*/ pairs, @NotNull NodeSource nodeSource, @NotNull NodeIndexRange commitSource) throws GitException {
		// Pairs already in pairMap are not tracked again, so a repeated init only adds new pairs.
		tracker = new VisitTracker(commitSource, assertionsEnabled);

		if (pairMap == null) {
			pairMap = new HashMap();
		}

		List/*<CommitPair>*/ filteredPairs = new ArrayList();

		/*
		Filter out pairs we already have.
		 */
		for (Iterator/*<CommitPair>*/ it = pairs.iterator(); it.hasNext(); ) {
			CommitPair pair = (CommitPair) it.next();
			if (!pairMap.containsKey(pair)) {
				filteredPairs.add(pair);
			}
		}

		/*
		Clean node-map from previous traversals.
		 */
		nodeMap = new ValueCache<>();

		nodeMap.containsRange(commitSource);

		/*
		Initialize pair book-keeping.
		 */
		pairList = new ArrayList();
		List/*<CacheKey>*/ cacheKeyList = new ArrayList();

		int idx = 0;

		for (Iterator/*<CommitPair>*/ it = filteredPairs.iterator(); it.hasNext(); ) {
			CommitPair commitPair = (CommitPair) it.next();
			Sha1Digest sha1a = commitPair.commitA;
			Sha1Digest sha1b = commitPair.commitB;

			CommitNode3 a = nodeSource.findNode(sha1a);
			CommitNode3 b = nodeSource.findNode(sha1b);

			// Pairs with a missing tip or two identical tips get no DivergencePair, so getPair()
			// returns null for them.
			if (a == null || a.isMissing() || b == null || b.isMissing() || a == b) {
				/*
				If any of top-level nodes is missing or both tips are the same, skip the pair.
				 */
				continue;
			}

			DivergencePair pair = DivergencePair.create(commitPair, idx);

			pairMap.put(commitPair, pair);
			pairList.add(pair);

			idx++;

			// Each pair is listed with its counterpart, so pairList holds two entries per accepted
			// pair; idx counts pairs, not entries.
			pairList.add(pair.counterpart);

			cacheKeyList.add(new CacheKey(pair, a, b));
		}

		for (Iterator/*<CacheKey>*/ it1 = cacheKeyList.iterator(); it1.hasNext(); ) {
			CacheKey cacheKey = (CacheKey) it1.next();

			DivergencePair pairA = (DivergencePair) Assertions.requireNotNull(cacheKey.first);
			DivergencePair pairB = pairA.counterpart;

			/*
			Make sure pairs don't get released...
			 */
			retain(pairA);
			retain(pairB);

			DivergenceNode setA = nodeMap.getOrCompute((CommitNode3) Assertions.requireNotNull(cacheKey.second), (k) -> new DivergenceNode(pairList));
			setA.activePairs.add(pairA);

			DivergenceNode setB = nodeMap.getOrCompute((CommitNode3) Assertions.requireNotNull(cacheKey.third), (k) -> new DivergenceNode(pairList));
			setB.activePairs.add(pairB);

			activeCount += 2;
		}

		rootNode = new DivergenceNode(pairList);
	}

	/**
	 * Visits a node's parents, aggregating data about which commit is reachable from which.
	 *
	 * @param node    node
	 * @param visitor node visitor
	 * @return visit status
	 */
	public CheckMode visit(CommitNode3 node, CommitParentProvider visitor) throws GitException {
		if (activeCount == 0) {
			return CheckMode.stop;
		}

		tracker.visit(node, visitor);
		visitCount++;

		// take() removes the node's data, so each node is processed at most once per traversal.
		DivergenceNode nodeData_ = nodeMap.take(node);

		if (nodeData_ != null && prune(nodeData_)) {
			/*
			Garbage-collect pairs in node sets no longer relevant (for any node).
			 */
			nodeData_ = null;
		}

		if (nodeData_ == null) {
			/*
			Node is not relevant for divergence detection of any pairs. But we don't stop the visit of the graph yet as there might still
			be some pairs that are not complete yet.
			 */
			return activeCount > 0 ? CheckMode.regular : CheckMode.stop;
		}

		checkNode(node);

		nodeData_.activePairs.forEach((p) -> {
			p.processedCount++;
		});

		DivergenceNode nodeData = nodeData_;

		BooleanFlag cacheFlag = new BooleanFlag(true);

		// The first parent without data inherits this node's data object itself; other parents get
		// copies merged in.
		visitor.forEachParent(node, (parent, index, v) -> {
			DivergenceNode parentNodeData = nodeMap.get(parent);

			if (parentNodeData == null) {
				if (index == 0) {
					/*
					This is the first parent of current node. So instead of copying stuff down from current node (including also the pairs
					representing current node's tree paths) to "parent", we can simply pass the new node data on to parent directly.
					 */
					nodeMap.put(parent, nodeData);
					cacheFlag.setValue(false);

					return true;
				}

				parentNodeData = nodeMap.put(parent, new DivergenceNode(pairList));
			}

			mergeNodes(nodeData, parentNodeData);

			return true;
		});

		// Root commits feed the shared root node, where sides meeting only there are completed in
		// finish().
		if (visitor.countParents(node) == 0) {
			/*
			Attach nodes without parents to the root node.
			 */
			mergeNodes(nodeData, rootNode);
		}

		// Skipped when the first parent took over nodeData, since clearing it would wipe the
		// parent's data.
		if (cacheFlag.getValue()) {
			nodeData.activePairs.notifyChanged();
		}

		return activeCount > 0 ? CheckMode.regular : CheckMode.stop;
	}

	/**
	 * Finalizes the visit and asserts everything that should be the case after this method returns.
	 */
	public void finish() {
		// After the walk every pair must be released and activeCount back at zero, otherwise the
		// assertions fail.
		prune(rootNode);

		Assertions.assertTrue(activeCount == 0);

		for (Iterator/*<DivergencePair>*/ it = pairList.iterator(); it.hasNext(); ) {
			DivergencePair pair = (DivergencePair) it.next();
			Assertions.assertTrue(pair.refCount == 0);
			Assertions.assertTrue(pair.released);
		}
	}

	/**
	 * Returns the divergence data structure for a commit pair.
	 *
	 * @param commitPair commit pair
	 * @return divergence data structure
	 */
	public @Nullable
	DivergencePair getPair(@NotNull CommitPair commitPair) {
		return (DivergencePair) pairMap.get(commitPair);
	}

	public long getVisitCount() {
		return visitCount;
	}

	public int getNodeCount() {
		return nodeMap.size();
	}

	/*--------------------------------------
	Private logic.
	--------------------------------------*/

	private void mergeNodes(DivergenceNode src, DivergenceNode trg) {
		// retain only when the target gained the pair, so each node holds at most one reference
		// per pair side.
		src.activePairs.forEach((p) -> {
			Assertions.assertTrue(p.refCount >= 1);

			if (trg.activePairs.add(p)) {
				/*
				Make sure pair isn't released too early.
				 */
				retain(p);
			}
		});

		trg.completedPairs.addAll(src.completedPairs);
	}

	/**
	 * Prunes all divergence calculation structures associated with a node (i.e. pairs that are complete but are still being kept in
	 * memory) and returns <code>true</code> if the pruning was complete and therefore the associated node data is ready to be removed
	 * by the caller.
	 *
	 * @param node node
	 * @return <code>true</code> if pruning is complete, <code>false</code> otherwise
	 */
	private boolean prune(DivergenceNode node) {
		/*
		Only a changed node needs to be pruned.
		 */
		if (!node.changed) {
			return false;
		}

		/*
		Collect the pairs whose counterpart is also present in this node. These are moved to the completed set and released.
		 */

		List/*<DivergencePair>*/ pairsToRemove = new ArrayList();

		// A pair is complete in this node once both sides reached it, i.e. the node is reachable
		// from both tips.
		node.activePairs.forEach((p) -> {
			DivergencePair otherP = p.counterpart;

			if (node.activePairs.contains(otherP) || node.completedPairs.contains(otherP)) {
				pairsToRemove.add(p);
			}
		});

		for (Iterator/*<DivergencePair>*/ it = pairsToRemove.iterator(); it.hasNext(); ) {
			DivergencePair pair = (DivergencePair) it.next();
			node.activePairs.remove(pair);
			release(pair);
			node.completedPairs.add(pair);
		}

		/*
		Clean up node internal completion set (i.e. remove pairs that are already fully evaluated).
		 */
		List/*<DivergencePair>*/ releasedPairs = new ArrayList();

		node.completedPairs.forEach((p) -> {
			// A completed pair is released only when neither side has references left, and never
			// twice.
			if (tryRelease(p)) {
				releasedPairs.add(p);
			}
		});

		node.completedPairs.removeAll(releasedPairs);

		/*
		Update flag unconditionally.
		 */
		node.changed = false;

		/*
		If both sets are empty, the node data is no longer needed.
		 */
		return node.activePairs.isEmpty() && node.completedPairs.isEmpty();
	}

	private boolean tryRelease(DivergencePair pair) {
		if (pair.refCount != 0 || pair.counterpart.refCount != 0 || pair.released) {
			return false;
		}

		// Each released side lowers activeCount once; visit() stops when it reaches zero.
		Assertions.assertTrue(activeCount >= 1);
		activeCount--;

		pair.released = true;

		return true;
	}

	private void retain(DivergencePair pair) {
		Assertions.assertTrue(pair.refCount < Integer.MAX_VALUE - 1);
		pair.refCount++;
	}

	/*
	Consistency checks, only done if expensive checks are enabled.
	 */
	private void checkNode(CommitNode3 ref) {
		if (!assertionsEnabled) {
			return;
		}

		DivergenceNode node = nodeMap.get(ref);
		if (node == null) {
			return;
		}

		node.activePairs.forEach((p) -> {
			Assertions.assertTrue(p.refCount > 0);
			Assertions.assertTrue(!node.activePairs.contains(p.counterpart));
			Assertions.assertTrue(!node.completedPairs.contains(p));
		});

		node.completedPairs.forEach((p) -> {
			Assertions.assertTrue(!node.activePairs.contains(p));
		});
	}

	/*--------------------------------------
	Friends.
	--------------------------------------*/

	static void release(DivergencePair pair) {
		Assertions.assertTrue(pair.refCount > 0);
		pair.refCount--;
	}

}
