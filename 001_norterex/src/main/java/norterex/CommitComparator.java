package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Compares commits in the commit graph for an entire repository.
 */
public class CommitComparator {

	//
	// data
	//

	private final Set leftCommits;
	/**
	 * Holds the right-side start commits; a commit added twice on one side is kept once.
	 */
	private final Set rightCommits;
	/**
	 * Never filled here, so the common flag and the common start set stay empty unless a subclass
	 * or caller adds to them.
	 */
	private final Set commonCommits;

	@NotNull
	private final NodeCacheDelegate graph;

	@NotNull
	private final KnownCommitChecker knownChecker;


	//
	// public static methods
	//

	/**
	 * Returns <code>true</code>, if the given <code>right</code> commit
	 * is reachable from the <code>left</code> commit.
	 *
	 * @param left  left commit
	 * @param right right commit
	 * @return <code>true</code>, if <code>right</code> is reachable
	 * @throws GitException Error reading from repository.
	 */
	public static boolean isReachable(@NotNull Sha1Digest left, @NotNull Sha1Digest right, @NotNull CommitComparator comparator)
			throws GitException {
		// The static helpers add their commits to the given comparator, so a comparator reused
		// across calls keeps the start commits of earlier calls.
		if (left == null) {
			throwNullCheck(0);
		}
		if (right == null) {
			throwNullCheck(1);
		}
		if (comparator == null) {
			throwNullCheck(2);
		}
		// The left commits are the walk's origin; the search reports whether a right commit is
		// reached from them.
		comparator.addLeftCommit(left);
		comparator.addRightCommit(right);
		return comparator.searchCommonAncestor(false);
	}

	/**
	 * Collects the commits reachable only from the left commit and those
	 * reachable only from the right commit.
	 *
	 * @param left  left commit
	 * @param right right commit
	 * @throws GitException Error reading from repository.
	 */
	public static void collectDifferences(@NotNull Sha1Digest left, @NotNull Sha1Digest right,
			@NotNull List leftDifference, @NotNull List rightDifference, @NotNull CommitComparator comparator)
			throws GitException {
		if (left == null) {
			throwNullCheck(3);
		}
		if (right == null) {
			throwNullCheck(4);
		}
		if (leftDifference == null) {
			throwNullCheck(5);
		}
		if (rightDifference == null) {
			throwNullCheck(6);
		}
		if (comparator == null) {
			throwNullCheck(7);
		}
		// Both sides must be added before collectComparison, since the walk starts from the union
		// of both sets.
		comparator.addLeftCommit(left);
		comparator.addRightCommit(right);
		comparator.collectComparison(leftDifference, rightDifference, null, false);
	}

	/**
	 * Compares two references within the same repository.
	 *
	 * @param left       left reference
	 * @param right      right reference
	 * @param refContext current environment
	 * @return AheadBehindStatus status representing relationship between
	 * the left and right commits
	 * @throws GitException Error reading from repository.
	 */
	public static AheadBehindStatus compareRefs(@NotNull NamedRef2 left, @NotNull NamedRef2 right,
			@NotNull RepoContext4 refContext, @NotNull CommitComparator comparator)
			throws GitException {
		if (left == null) {
			throwNullCheck(8);
		}
		if (right == null) {
			throwNullCheck(9);
		}
		if (refContext == null) {
			throwNullCheck(10);
		}
		if (comparator == null) {
			throwNullCheck(11);
		}
		// Both refs are resolved in the same context, so the two ids belong to one repository
		// graph.
		Sha1Digest leftCommitId = refContext.resolveValue(left);
		Sha1Digest rightCommitId = refContext.resolveValue(right);

		return compareCommits(leftCommitId, rightCommitId, comparator);
	}

	/**
	 * Compares two commits within the same repository.
	 *
	 * @param left       left commit
	 * @param right      right commit
	 * @param comparator comparator to use
	 * @return AheadBehindStatus status representing relationship between
	 * the left and right commits
	 * @throws GitException Error reading from repository.
	 */
	public static AheadBehindStatus compareCommits(@NotNull Sha1Digest left, @NotNull Sha1Digest right,
			@NotNull CommitComparator comparator)
			throws GitException {
		if (left == null) {
			throwNullCheck(12);
		}
		if (right == null) {
			throwNullCheck(13);
		}
		if (comparator == null) {
			throwNullCheck(14);
		}
		List onlyLeft = new ArrayList<>();
		List onlyRight = new ArrayList<>();
		collectDifferences(left, right, onlyLeft, onlyRight, comparator);

		// A commit reachable only from one side means that side has work the other lacks; e.g. 2
		// only-left and 0 only-right gives ahead.
		if (onlyLeft.size() >= 1 && onlyRight.size() >= 1) {
			return AheadBehindStatus.diverged;
		} else if (onlyLeft.size() >= 1) {
			return AheadBehindStatus.ahead;
		} else if (onlyRight.size() >= 1) {
			return AheadBehindStatus.behind;

		} else {
			// Empty differences on both sides are expected only when both ids are the same commit.
			Assertions.assertTrue(left.equals(right));
			return AheadBehindStatus.equal;
		}
	}

	/**
	 * Compares two references within the same repository, using repository
	 * settings to determine instance of commit comparator.
	 *
	 * @param left       left reference
	 * @param right      right reference
	 * @param refContext current environment
	 * @param gitRepo    git repository
	 * @return AheadBehindStatus status representing relationship between
	 * the left and right commits
	 * @throws GitException Error reading from repository.
	 */
	public static AheadBehindStatus compareRefsWithSettings(@NotNull NamedRef2 left, @NotNull NamedRef2 right,
			@NotNull RepoContext4 refContext, @NotNull GitRepository gitRepo)
			throws GitException {
		if (left == null) {
			throwNullCheck(15);
		}
		if (right == null) {
			throwNullCheck(16);
		}
		if (refContext == null) {
			throwNullCheck(17);
		}
		if (gitRepo == null) {
			throwNullCheck(18);
		}
		// A fresh comparator is built per call, so no start commits carry over from earlier
		// comparisons.
		return compareRefs(left, right, refContext,
				ComparatorFactory.create(refContext.getRefStore(), Set.of(), gitRepo).createComparator());
	}


	//
	// constructor
	//

	static CommitComparator create(@NotNull NodeCacheDelegate graph, @NotNull KnownCommitChecker knownChecker) {
		// These checks fire on null even though the parameters are annotated, since annotations
		// are not enforced at run time.
		if (graph == null) {
			throwNullCheck(19);
		}
		if (knownChecker == null) {
			throwNullCheck(20);
		}
		return new CommitComparator(graph, knownChecker);
	}

	/**
	 * The three commit sets start empty; commits arrive only through addLeftCommit and
	 * addRightCommit.
	 */
	CommitComparator(@NotNull NodeCacheDelegate graph, @NotNull KnownCommitChecker knownChecker) {
		if (graph == null) {
			throwNullCheck(21);
		}
		if (knownChecker == null) {
			throwNullCheck(22);
		}
		leftCommits = new HashSet<>();
		rightCommits = new HashSet<>();
		commonCommits = new HashSet<>();

		this.graph = graph;
		this.knownChecker = knownChecker;
	}


	//
	// public methods
	//

	public void addLeftCommit(@NotNull Sha1Digest leftCommit) {
		if (leftCommit == null) {
			throwNullCheck(23);
		}
		// Every start commit must pass the checker before it is used; the checker decides what an
		// unknown commit does.
		knownChecker.assertKnown(leftCommit);

		// Adding an existing commit again is a no-op.
		if (leftCommits.contains(leftCommit)) {
			return;
		}
		leftCommits.add(leftCommit);
	}

	/**
	 * Same rules as addLeftCommit, for the right side.
	 */
	public void addRightCommit(@NotNull Sha1Digest rightCommit) {
		if (rightCommit == null) {
			throwNullCheck(24);
		}
		knownChecker.assertKnown(rightCommit);

		if (rightCommits.contains(rightCommit)) {
			return;
		}
		rightCommits.add(rightCommit);
	}

	/**
	 * Uses the full walk, so every parent of a visited node is followed.
	 */
	public boolean hasCommonAncestor()
			throws GitException {
		return searchCommonAncestor(false);
	}

	/**
	 * Any of the three lists may be null; results for a null list are simply dropped.
	 */
	public void collectComparison(@Nullable List onlyLeft, @Nullable List onlyRight, @Nullable List common,
			boolean quickComparison)
			throws GitException {
		collectComparisonInto(onlyLeft, onlyRight, common, quickComparison, new HashSet());
	}

	/**
	 * targetSet receives parents reached from both sides; the public entry point passes a
	 * throwaway set.
	 */
	private void collectComparisonInto(@Nullable List onlyLeft, @Nullable List onlyRight,
			@Nullable List common, boolean quickComparison,
			final Set targetSet)
			throws GitException {
		// collect commits before common ancestor
		final Set remainingRefs = new HashSet<>(
				CollectionUtils.union(rightCommits, leftCommits)
		);
		final List collected = new ArrayList<>();
		final Map nodeFlags = new HashMap<>();
		// The walk starts from every start commit on both sides.
		final Set combined = CollectionUtils.union(rightCommits, commonCommits, leftCommits);

		graph.submit(job -> graph.createReader(combined, (commit, visitor) -> {
			// set from all incoming children (walk down)
			Sha1Digest objId = commit.getId();
			// Flags are created lazily, so a node reached first as a parent already carries its
			// children's flags when visited.
			NodeFlags flags = getFlags(objId, nodeFlags);

			// The walk stops once no start commit or pending parent is left unvisited.
			remainingRefs.remove(objId);

			flags.fromLeft |= leftCommits.contains(objId);
			flags.fromRight |= rightCommits.contains(objId);
			flags.fromCommon |= commonCommits.contains(objId);

			collected.add(objId);

			// Flags flow from child to parent, so a parent inherits every side any child came
			// from.
			visitor.forEachParent(commit, (parent, i, j) -> {
				Sha1Digest parentId = parent.getId();
				NodeFlags flags2 = getFlags(parentId, nodeFlags);

				if (flags.fromLeft) {
					flags2.fromLeft = true;
				}
				if (flags.fromRight) {
					flags2.fromRight = true;
				}
				if (flags.fromCommon) {
					flags2.fromCommon = true;
				}

				// A parent reached from both sides is a shared ancestor and is not kept pending,
				// so the walk can stop below it.
				if (flags2.fromRight && flags2.fromLeft) {
					targetSet.add(parentId);
				} else {
					remainingRefs.add(parentId);
				}
				// In quick mode only the first parent of each commit is followed.
				return !quickComparison;
			});
			// Returning false ends the walk.
			return remainingRefs.size() > 0;
		}));

		// Only visited commits are classified; shared ones are skipped, the rest go to the side
		// they came from.
		for (Object aNavigationPath_big : collected) {
			Sha1Digest objId = (Sha1Digest)aNavigationPath_big;
			NodeFlags flags = getFlags(objId, nodeFlags);
			if (flags.fromRight && flags.fromLeft) {
				// reachable from both sides
				continue;
			}

			if (flags.fromLeft) {
				// A left commit also reachable from a common start is left out of onlyLeft but
				// still added to common.
				if (!flags.fromCommon && onlyLeft != null) {
					onlyLeft.add(objId);
				}
				if (common != null) {
					common.add(objId);
				}
			} else if (flags.fromRight && onlyRight != null) {
				onlyRight.add(objId);
			}
		}
		collected.size();
	}

	private boolean searchCommonAncestor(boolean quickComparison)
			throws GitException {
		// The search ends as soon as one right or common commit is reached from the left side.
		final Set toBeFound = CollectionUtils.union(rightCommits, commonCommits);
		final boolean[] found = {false};
		// collect commits before common ancestor
		final Set remainingRefs = new HashSet(leftCommits);
		final Set combined = CollectionUtils.union(toBeFound, leftCommits);

		graph.submit(job -> graph.createReader(combined, (node, visitor) -> {
			Sha1Digest id = node.getId();
			if (remainingRefs.contains(id)) {
				// Only nodes already known to be reachable from the left expand their parents.
				visitor.forEachParent(node, (parent, i, j) -> {
					remainingRefs.add(parent.getId());
					return !quickComparison;
				});
			}

			// Found only when the current node is both left-reachable and a target; each node
			// overwrites the result, but the walk stops as soon as it is true.
			found[0] = remainingRefs.contains(id) && toBeFound.contains(id);
			toBeFound.remove(id);

			// Also stops when every target has been visited without a hit.
			return !found[0] && toBeFound.size() > 0;
		}));
		return found[0];
	}


	//
	// private methods
	//

	@NotNull
	private static NodeFlags getFlags(Sha1Digest objectId, Map nodeFlags) {
		// Returns the same flags object for an id every time, creating it on first use.
		NodeFlags flags = (NodeFlags)nodeFlags.get(objectId);
		if (flags == null) {
			flags = new NodeFlags();
			nodeFlags.put(objectId, flags);
		}
		return flags;
	}


	/**
	 * Index 26 marks a null return and throws IllegalStateException; every other index is a null
	 * argument and throws IllegalArgumentException with the parameter position.
	 */
	private static void throwNullCheck(int argNumber) {
		String template;
		switch (argNumber) {
			case 26:
				template = "@NotNull method must not return null";
				break;
			default:
				template = "Argument %s for @NotNull parameter must not be null";
				break;
		}
		Object[] arguments;
		switch (argNumber) {
			case 26:
				arguments = new Object[]{};
				break;
			default:
				arguments = new Object[1];
				break;
		}
		switch (argNumber) {
			case 1:
			case 4:
			case 9:
			case 13:
			case 16:
			case 20:
			case 22:
				arguments[0] = "1";
				break;
			case 2:
			case 5:
			case 10:
			case 14:
			case 17:
				arguments[0] = "2";
				break;
			case 6:
			case 11:
			case 18:
				arguments[0] = "3";
				break;
			case 7:
				arguments[0] = "4";
				break;
			case 26:
				break;
			default:
				arguments[0] = "0";
				break;
		}
		String msg = String.format(template, arguments);
		RuntimeException ex;
		switch (argNumber) {
			case 26:
				ex = new IllegalStateException(msg);
				break;
			default:
				ex = new IllegalArgumentException(msg);
				break;
		}
		throw ex;
	}
}
