/*
 * Reduces commits, visited children before parents, to those the matcher accepts plus merges
 * joining matching lines, rewiring parent links so each reported commit points at its nearest
 * included ancestors. Each id gets one CommitState; visit records parents, pushes a match down the
 * waitingChild chain and lets determine settle children whose parents are all done. flushQueues
 * then moves states in visit order through the undetermined, processed and reported queues before
 * they reach the consumer.
 */
package norterex;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TopoFilterProcessor implements CommitVisitor {
	private static final Logger2 LOG = Log.getLogger("norterex.log.graph.topoFiltering");

	/**
	 * Static and never reset, so once set it enables the rewrite-count assertion in every
	 * instance.
	 */
	private static boolean topoFilterForced;

	public static void forceTopoFiltering() {
		topoFilterForced = true;
	}

	private final CommitNodeCopier nodeFactory;
	private final CommitConsumer consumer;
	private final RefMatcher matcher;
	private final boolean alwaysIncludeMerges;
	private final boolean processEagerly;

	/**
	 * Created on first mention, either as a visited commit or as a parent.
	 */
	private final Map commitStates = new HashMap<>();
	/**
	 * Kept in visit order; only the head is examined, so later determined states wait behind it.
	 */
	private final List undeterminedQueue = new LinkedList<>();
	private final List processedQueue = new LinkedList<>();
	private final List reportedQueue = new LinkedList<>();
	/**
	 * visit asserts each commit arrives once and that none of its parents arrived earlier.
	 */
	private final Set seen = new HashSet<>();
	/**
	 * End of chain for excluded roots; its null node means no parent follows.
	 */
	private final CommitLink sentinelLink = CommitLink.createSentinel();

	private int sequence;
	private int stepCount;
	private int processedCount;
	private int maxParents;
	/**
	 * Link hops removed by shortcutLink, bounded by processedCount times maxParents when filtering
	 * is forced.
	 */
	private int rewriteCount;

	public TopoFilterProcessor(CommitNodeCopier nodeFactory, CommitConsumer consumer, RefMatcher matcher, boolean alwaysIncludeMerges, boolean processEagerly) {
		this.nodeFactory = nodeFactory;
		this.consumer = consumer;
		this.matcher = matcher;
		this.alwaysIncludeMerges = alwaysIncludeMerges;
		this.processEagerly = processEagerly;
	}

	/**
	 * Returns true if a node reached the consumer. A commit with at most one parent is determined
	 * at once; a merge stays undetermined until determine completes it or markMatch includes it.
	 */
	@Override
	public boolean visit(CommitNode commitNode, Sha1Digest[] sha1DigestArray, Flag flag) throws GitException {
		LOG.debug(() -> "Processing " + commitNode.getId() + " with parents " + Arrays.asList(sha1DigestArray));

		this.stepCount++;
		this.maxParents = Math.max(this.maxParents, sha1DigestArray.length);
		Sha1Digest commitId = Assertions.requireNotNull((Sha1Digest) commitNode.getId());
		boolean added = this.seen.add(commitId);
		Assertions.assertTrue(added);

		CommitState state = this.getState(commitId);

		Assertions.assertTrue(!state.determined);
		Assertions.assertTrue(state.pendingParents != null);
		Assertions.assertTrue(state.waitingChild == null
			|| Assertions.requireNotNull(state.waitingChild.pendingParents).contains(state));

		state.order = this.sequence++;
		state.determined = sha1DigestArray.length <= 1;

		if (state.mergeLevel == null) {
			state.mergeLevel = RevisionPath.empty();
			LOG.debug(() -> "  ... mergeLevel=" + state.mergeLevel);
		}

		boolean matches = this.matcher.doesMatch(commitNode, flag);
		state.matches = matches;
		state.included = matches;

		if (matches) {
			this.markMatch(state);
			LOG.debug(() -> "  ... matching");
		}

		// Only matching commits and merges keep a node, as only these can be reported.
		if (matches || sha1DigestArray.length >= 2) {
			state.commitNode = commitNode;
		}

		for (int i = 0; i < sha1DigestArray.length; i++) {
			Sha1Digest parentId = sha1DigestArray[i];
			Assertions.assertTrue(!this.seen.contains(parentId));

			CommitState parentState = this.getState(parentId);
			state.addParent(parentState, i);
		}

		// The waiting child stops waiting once this commit has no parent edges, no pending
		// parents, or matches.
		if (state.waitingChild != null && (state.parentEdges.size() == 0 || state.pendingParents.isEmpty() || matches)) {
			boolean removed = Assertions.requireNotNull(state.waitingChild.pendingParents).remove(state);
			Assertions.assertTrue(removed);
			state.waitingChild = null;
		}

		// Settles children first; this state then joins the queue after them.
		this.determine(state.children);
		this.undeterminedQueue.add(state);
		boolean flushed = this.flushQueues();

		if (this.processEagerly) {
			this.verifyParents();
		}
		return flushed;
	}

	@Override
	public void start(boolean debug, @NotNull CommitNodeFactory nodeFactory) {
		if (nodeFactory == null) {
			nullCheckFailed(0);
		}
		if (!debug) {
			return;
		}
		this.verifyParents();
		this.verifyLinks();
		Assertions.assertTrueStrict(this.undeterminedQueue.isEmpty(), "undetermined");
		Assertions.assertTrueStrict(this.processedQueue.isEmpty(), "processed");
		Assertions.assertTrueStrict(this.reportedQueue.isEmpty(), "reported");
	}

	@Override
	public boolean isSingleUse() {
		return true;
	}

	public int getStepCount() {
		return this.stepCount;
	}

	public int getRewriteCount() {
		return this.rewriteCount;
	}

	/**
	 * Runs once per excluded state, pointing its own link at the chosen parent link, or at the
	 * sentinel for a root, so chains from descendants pass through it. Parents are processed
	 * later, so none is linked yet.
	 */
	private void assignLinks(CommitState commitState) {
		Assertions.assertTrue(!commitState.linked);
		commitState.linked = true;

		List<CommitLink> links = commitState.parentLinks;
		List<ParentEdge> parents = commitState.parentEdges;
		Assertions.assertTrue(links.size() == parents.size());

		if (links.isEmpty()) {
			commitState.link.next = this.sentinelLink;
			return;
		}

		// a merge continues through its marked parent, otherwise through the first one
		CommitLink commitLink;
		if (links.size() == 1) {
			commitLink = links.getFirst();
		} else {
			int winner = -1;
			for (int i = 0; i < parents.size(); i++) {
				ParentEdge parentEdge = parents.get(i);
				if (parentEdge.marked) {
					// At most one edge of a merge may be marked.
					Assertions.assertTrue(winner == -1);
					winner = i;
				}
			}
			if (winner == -1) {
				winner = 0;
			}

			commitLink = commitState.parentLinks.get(winner);
		}

		for (CommitLink link : links) {
			Assertions.assertTrue(!link.node.linked);
		}
		commitState.link.next = commitLink;
	}

	/**
	 * Returns whether any node was consumed. The first and last stages stop at their first blocked
	 * state, which keeps output in visit order.
	 */
	private boolean flushQueues() {
		while (this.undeterminedQueue.size() > 0) {
			CommitState commitState = (CommitState) this.undeterminedQueue.getFirst();
			if (!commitState.determined) {
				break;
			}

			this.undeterminedQueue.removeFirst();
			this.processedQueue.add(commitState);

			LOG.debug(() -> "  moving " + commitState.id + " from undetermined to processed");
		}

		while (this.processedQueue.size() > 0) {
			CommitState commitState = (CommitState) this.processedQueue.removeFirst();
			// Excluded states are linked past; included ones wait to be reported.
			if (!commitState.included) {
				this.assignLinks(commitState);
				this.processedCount++;
			} else {
				this.reportedQueue.add(commitState);
				LOG.debug(() -> "  moving " + commitState.id + " from processed to reported");
			}
		}

		boolean reported = false;
		while (this.reportedQueue.size() > 0) {
			CommitState commitState = (CommitState) this.reportedQueue.getFirst();

			this.resolveLinks(commitState);
			Assertions.assertTrue(!topoFilterForced || this.rewriteCount <= this.processedCount * this.maxParents);

			// A chain ending at a real state not yet included, such as an unprocessed parent,
			// blocks this and every later state.
			if (!allReported(commitState)) {
				LOG.debug(() -> "    ... " + commitState.id + ": not all ancestors reported");
				break;
			}

			this.reportedQueue.removeFirst();
			CommitNode commitNode = this.getNode(commitState);

			// Duplicates are dropped, so a parent reached through two links is attached once.
			ListSet parentSet = new ListSet();
			for (CommitLink link : commitState.parentLinks) {
				Assertions.assertTrue(link.next.next == link.next);
				CommitState parentState = link.next.node;
				if (parentState != null && parentSet.add(parentState)) {
					CommitNode parentNode = this.getNode(parentState);
					commitNode.attachChild(parentNode);
				}
			}

			commitNode.setInfo(commitState.commitNode.getInfo());
			// Depth is the count of commits visited so far.
			commitNode.setDepth(this.seen.size());
			commitNode.clearFresh();
			this.consumer.consume(commitNode);
			reported = true;
		}

		return reported;
	}

	private CommitState getState(Sha1Digest commitId) {
		return (CommitState) this.commitStates.computeIfAbsent(commitId,
			commitId1 -> new CommitState(commitId));
	}

	@NotNull
	private CommitNode getNode(CommitState commitState) {
		if (commitState.reportedNode == null) {
			commitState.reportedNode = this.nodeFactory.createFrom(
				Assertions.requireNotNull(commitState.commitNode), commitState.matches);
		}
		CommitNode commitNode = commitState.reportedNode;
		if (commitNode == null) {
			nullCheckFailed(1);
		}
		return commitNode;
	}

	/**
	 * Asserts that each pending parent names the waiting state as its waitingChild.
	 */
	private void verifyParents() {
		Iterator stateIterator = this.commitStates.keySet().iterator();
		while (stateIterator.hasNext()) {
			Sha1Digest sha1Digest = (Sha1Digest) stateIterator.next();
			CommitState commitState = (CommitState) this.commitStates.get(sha1Digest);
			if (commitState.pendingParents != null) {
				Iterator<CommitState> parentIterator = commitState.pendingParents.iterator();
				while (parentIterator.hasNext()) {
					CommitState parent = parentIterator.next();
					Assertions.assertTrue(parent.waitingChild == commitState);
				}
			}
		}
	}

	/**
	 * Asserts that each parent edge appears reversed in the parent's children.
	 */
	private void verifyLinks() {
		Iterator stateIterator = this.commitStates.keySet().iterator();
		while (stateIterator.hasNext()) {
			Sha1Digest sha1Digest = (Sha1Digest) stateIterator.next();
			CommitState commitState = (CommitState) this.commitStates.get(sha1Digest);

			for (ParentEdge parentEdge : commitState.parentEdges) {
				CommitState parent = parentEdge.child;
				Assertions.assertTrue(parent.children.contains(commitState));
			}
		}
	}

	/**
	 * Walks from a matching state along waitingChild until an included state or the chain's end.
	 * Each merge passed gets the edge it was reached through marked, and is included and
	 * determined if that edge is not the first when merges are always included, otherwise once two
	 * edges are marked.
	 */
	private void markMatch(CommitState commitState) {
		Assertions.assertTrue(commitState.included);

		Assertions.assertTrue(commitState.matches);
		Assertions.assertTrue(commitState.pendingParents != null);

		CommitState state = commitState;
		while (state.waitingChild != null) {
			CommitState parent = state.waitingChild;
			Assertions.assertTrue(state.children.contains(parent));
			if (parent.included) {
				break;
			}

			this.stepCount++;

			if (parent.parentEdges.size() >= 2) {
				ParentEdge parentEdge = findEdge(parent, state);
				parentEdge.marked = true;

				boolean childMatches;
				if (this.alwaysIncludeMerges) {
					childMatches = parentEdge.index > 0;
				} else {
					// E.g. matches through parents 0 and 2 mark two edges and include the merge.
					int markedEdges = 0;
					for (ParentEdge pe : parent.parentEdges) {
						markedEdges += pe.marked ? 1 : 0;
					}
					childMatches = markedEdges >= 2;
				}

				parent.included |= childMatches;
				parent.determined |= childMatches;
			}
			state = parent;
		}
	}

	/**
	 * Completes each given state whose pending set is empty, then keeps pulling in children whose
	 * last pending parent has completed; a null pending set marks a state as done, so none runs
	 * twice.
	 */
	private void determine(Collection commitStates) {
		Set queue = newSet(commitStates.size(), null);
		for (Iterator iterator = commitStates.iterator(); iterator.hasNext();) {
			CommitState commitState = (CommitState) iterator.next();
			if (commitState.pendingParents != null && commitState.pendingParents.isEmpty()) {
				LOG.debug(() -> "  " + commitState.id + " done");

				queue.add(commitState);
				commitState.pendingParents = null;
			}
		}
		if (queue.isEmpty()) {
			return;
		}
		LOG.debug(() -> "  processed queue size: " + queue.size());

		// most recently visited first
		TreeSet<CommitState> treeSet = new TreeSet<>((state1, state2) -> -Integer.compare(state1.order, state2.order));
		treeSet.addAll(queue);

		while (treeSet.size() > 0) {
			CommitState state = treeSet.first();
			treeSet.remove(state);

			Assertions.assertTrue(state.order >= 0);
			Assertions.assertTrue(state.pendingParents == null);
			state.determined = true;

			LOG.debug(() -> "  " + state.id + " determined");

			for (CommitState child : state.children) {
				this.stepCount++;
				Assertions.assertTrue(child.parentEdges.size() >= 1);
				Assertions.assertTrue(hasParent(child, state));

				if (child.pendingParents == null) {
					LOG.debug(() -> "    ... child is done (" + child.id + ")");
				} else {
					if (child.pendingParents.remove(state)) {
						Assertions.assertTrue(state.waitingChild == child);
						state.waitingChild = null;
					}

					// a merge does not wait for its first parent once that is the only one still pending
					if (this.alwaysIncludeMerges) {
						CommitState firstParent = child.parentEdges.getFirst().child;
						// E.g. a merge pending on P0 and P1: when P1 completes only P0 remains, so
						// P0 is dropped and the merge completes at once.
						if (firstParent != state && child.pendingParents.equals(Collections.singleton(firstParent))) {
							Assertions.assertTrue(firstParent.waitingChild == child);

							LOG.debug(() -> "    ... dropping " + firstParent.id + " from "
								+ child.id + " due to alwaysIncludeContainingMerges=true");

							child.pendingParents.remove(firstParent);
							firstParent.waitingChild = null;
							// visit replaces a null level with an empty one.
							firstParent.mergeLevel = null;
						}
					}

					if (!child.pendingParents.isEmpty()) {
						LOG.debug(() -> "    ... " + child.id + " is not done");
					} else {
						LOG.debug(() -> "    ... adding child " + child.id + " to queue");
						treeSet.add(child);
						child.pendingParents = null;
					}
				}
			}
		}
	}

	private void resolveLinks(CommitState commitState) {
		for (CommitLink link : commitState.parentLinks) {
			this.shortcutLink(link);
		}
	}

	/**
	 * Collects each link whose successor is not yet the chain end, then rewires them back to
	 * front. E.g. A to B to C to T, with T pointing to itself, collects A and B; B then points to
	 * T, then A to T, adding 2 to rewriteCount.
	 */
	private void shortcutLink(CommitLink commitLink) {
		if (commitLink.next == commitLink.next.next) {
			return;
		}

		LinkedList linkList = new LinkedList();
		CommitLink link = commitLink;
		for (; link.next != link.next.next; link = link.next) {
			linkList.add(link);
		}

		this.rewriteCount += linkList.size();

		Iterator iterator = CollectionUtils.reversedCopy(linkList).iterator();
		while (iterator.hasNext()) {
			CommitLink link2 = (CommitLink) iterator.next();
			link2.next = link2.next.next;
		}
	}

	@NotNull
	private static Set newSet(int size, @Nullable Set set) {
		if (size <= 3) {
			return set != null ? set : new ListSet();
		}
		if (set == null) {
			return new HashSet();
		}
		if (set instanceof ListSet) {
			return new HashSet(set);
		}
		if (set == null) {
			nullCheckFailed(2);
		}
		return set;
	}

	/**
	 * Expects compressed links; a chain ending at the sentinel counts as reported.
	 */
	private static boolean allReported(CommitState commitState) {
		for (CommitLink link : commitState.parentLinks) {
			Assertions.assertTrue(link.next == link.next.next);
			CommitState parent = link.next.node;
			if (parent != null && !parent.included) {
				return false;
			}
		}
		return true;
	}

	private static boolean hasParent(CommitState commitState, CommitState parent) {
		for (ParentEdge parentEdge : commitState.parentEdges) {
			if (parentEdge.child == parent) {
				return true;
			}
		}
		return false;
	}

	@NotNull
	private static ParentEdge findEdge(CommitState commitState, CommitState child) {
		for (int i = 0; i < commitState.parentEdges.size(); ++i) {
			ParentEdge parentEdge = commitState.parentEdges.get(i);
			if (parentEdge.child == child) {
				if (parentEdge == null) {
					nullCheckFailed(3);
				}
				return parentEdge;
			}
		}
		throw new BugException();
	}

	/**
	 * Maps a check number to an exception: 1 to 3 give IllegalStateException for a null return,
	 * others IllegalArgumentException naming argument 1.
	 */
	private static void nullCheckFailed(int n) {
		String message;
		switch (n) {
		case 1:
		case 2:
		case 3:
			message = "@NotNull method must not return null";
			break;
		default:
			message = "Argument %s for @NotNull parameter must not be null";
		}
		int n2;
		switch (n) {
		case 1:
		case 2:
		case 3:
			n2 = 0;
			break;
		default:
			n2 = 1;
		}
		final Object[] array = new Object[n2];
		switch (n) {
		case 1:
		case 2:
		case 3:
			break;
		default:
			array[0] = "1";
			break;
		}
		final String format2 = String.format(message, array);
		RuntimeException obj;
		switch (n) {
		case 1:
		case 2:
		case 3:
			obj = new IllegalStateException(format2);
			break;
		default:
			obj = new IllegalArgumentException(format2);
		}
		throw obj;
	}
}
