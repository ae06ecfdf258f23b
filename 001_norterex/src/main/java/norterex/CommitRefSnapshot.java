/*
 * Works out which graph row each ref is drawn on when some commits are hidden, and builds the ref
 * entries for those rows. createSnapshot walks from the commits that refs point to. At each
 * visible commit it gathers the refs of the hidden commits linked to it, once along all parent
 * links and once along first-parent links only, and keeps the two results as separate graphs.
 * findUnusedRefs then fills every visible row from one of those graphs through
 * assignRefsToRowTracked, buildRowEntries and createRefEntry, and returns the refs that no row
 * took. When tag grouping patterns exist, it also walks all ref commits to attach a grouping
 * config to each row.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CommitRefSnapshot {
	/**
	 * Commits that get their own row; markAncestors asserts that no link it follows leads to one
	 * of them.
	 */
	private final Set visibleRefSet;
	/**
	 * Holds the input commit-to-refs map as given, not a walked result; findUnusedRefs walks its
	 * keys when grouping tags.
	 */
	private final MultiMap allRefGraph;
	/**
	 * Maps each visible commit to the refs it shows, including refs of hidden commits reached
	 * through any parent link.
	 */
	private final MultiMap ancestorGraph;
	/**
	 * Same as ancestorGraph, but built only from links to a first parent (index 0).
	 */
	private final MultiMap firstParentGraph;

	public static CommitRefSnapshot createSnapshot(final Set visibleRefSet, final MultiMap visibleRefs0, final NodeCacheDelegate cache) throws GitException {
		// There are two working copies of the ref map, one per pass, so a ref claimed in the
		// all-parents pass is still available to the first-parent pass.
		final MultiMap<Sha1Digest, CommitRef3> remaining = MultiMap.newOrderedMultimap();
		remaining.putAll(visibleRefs0);
		final MultiMap<Sha1Digest, CommitRef3> remainingFirstParent = MultiMap.newOrderedMultimap();
		remainingFirstParent.putAll(visibleRefs0);
		final MultiMap ancestorGraph = MultiMap.newOrderedMultimap();
		final MultiMap firstParentGraph = MultiMap.newOrderedMultimap();
		final NodeWalker allRefWalker = new NodeWalker(cache.getRoot());
		final NodeWalker walker = new NodeWalker(cache.getRoot());
		cache.createReader(visibleRefs0.keys(), (node, view) -> {
			final Sha1Digest visibleRef = node.getId();
			// A hidden commit only records links: every parent goes into allRefWalker but only
			// index 0 into walker, so its refs can later be gathered by markAncestors from a
			// visible commit.
			if (!visibleRefSet.contains(visibleRef)) {
				view.forEachParent(node, (parent, index, total) -> {
					allRefWalker.link(parent, node);
					if (index == 0) {
						walker.link(parent, node);
					}
					return true;
				});
				return true;
			}
			// markAncestors removes every ref it places from the working copy, so no other visible
			// commit claims that ref again in the same pass.
			markAncestors(visibleRefSet, remaining, ancestorGraph, allRefWalker, node, visibleRef);
			markAncestors(visibleRefSet, remainingFirstParent, firstParentGraph, walker, node, visibleRef);
			return true;
		});
		return new CommitRefSnapshot(visibleRefSet, visibleRefs0, ancestorGraph, firstParentGraph);
	}

	/**
	 * Same as the tracked variant, but does not record which refs were placed.
	 */
	public static void assignRefsToRow(@NotNull final CommitNode row, @NotNull final MultiMap refGraph, @NotNull final Map refHeads, @NotNull final Map refSignatures, @Nullable final CommitRef3 currentRef, @NotNull final RepoContext4 context, @Nullable final RepositoryView cache) {
		assignRefsToRowTracked(row, refGraph, refHeads, refSignatures, currentRef, context, null, cache);
	}

	/**
	 * Refs are sorted with RefOrderComparator, and the ref whose isHead is true is set aside. Each
	 * entry gets rowId as its mapping, so BranchRow.isSymbolic is false when the ref's own target
	 * differs from the row, as for a ref moved here from a hidden commit. Placed refs are added to
	 * refsWithChild when that set is given.
	 */
	public static List buildRowEntries(@NotNull final Sha1Digest rowId, @NotNull final MultiMap visibleRefs, @NotNull final Map refHeads, @NotNull final Map refSignatures, @Nullable final CommitRef3 currentRef, @NotNull final RepoContext4 context, @Nullable final Set refsWithChild, @Nullable final RepositoryView cache) {
		final Set<CommitRef3> refRefs = visibleRefs.get(rowId);
		final List resultEntries = new ArrayList<>();
		CommitRef3 currentHeadRef = null;
		boolean containsCurrentRef = false;
		for (final CommitRef3 visibleRef : (List<CommitRef3>) CollectionUtils.sortedCopy(refRefs, RefOrderComparator.INSTANCE)) {
			if (visibleRef.isHead()) {
				currentHeadRef = visibleRef;
			} else {
				// Every non-HEAD ref on the row must have a target in refHeads, or requireNotNull
				// fails.
				final Sha1Digest head = Assertions.requireNotNull((Sha1Digest) refHeads.get(visibleRef));
				final boolean isCurrentRef = Objects.equals(currentRef, visibleRef);
				containsCurrentRef |= isCurrentRef;
				resultEntries.add(createRefEntry(visibleRef, head, rowId, isCurrentRef, CommitRef3.isMetaRef(visibleRef), SignedCommit.isSigned((SignedCommit) refSignatures.get(visibleRef)), context, cache));
				if (refsWithChild != null) {
					refsWithChild.add(visibleRef);
				}
			}
		}
		// Example: the row holds HEAD and main. If currentRef is main, main is flagged current and
		// HEAD is dropped. If currentRef is anything else or null, HEAD is added last, flagged
		// current, and is neither meta nor signed.
		if (currentHeadRef != null && !containsCurrentRef) {
			final boolean isCurrentRef2 = true;
			resultEntries.add(createRefEntry(currentHeadRef, Assertions.requireNotNull((Sha1Digest) refHeads.get(currentHeadRef)), rowId, isCurrentRef2, false, false, context, cache));
			if (refsWithChild != null) {
				refsWithChild.add(currentHeadRef);
			}
		}
		return resultEntries;
	}

	@NotNull
	public static Set findUnusedRefs(@NotNull final GraphRefSnapshot snapshot, @NotNull final List visibleRefs, @NotNull final RepoContext4 context, @NotNull final NodeCacheDelegate cache, @NotNull final TagGroupingConfig tagGroupingConfig, @NotNull final CommitRefSnapshot snapshotDetails, final boolean firstParentSet) throws GitException {
		final Set<Sha1Digest> visibleRefSet = snapshotDetails.visibleRefSet;
		final Map currentRef2Oid = snapshot.getTargets();
		final MultiMap allRefGraph = snapshotDetails.allRefGraph;
		final Map refSignatures = snapshot.getMetadata();
		final CommitRef3 currentRef = snapshot.getCurrentRef();
		final Set referredRefs = new HashSet();
		// The firstParentSet flag picks which graph places the refs, and so which visible row
		// takes a ref that sits on a hidden commit.
		final MultiMap commonParents = firstParentSet ? snapshotDetails.firstParentGraph : snapshotDetails.ancestorGraph;
		for (final CommitNode visibleRef : (List<CommitNode>) visibleRefs) {
			assignRefsToRowTracked(visibleRef, commonParents, currentRef2Oid, refSignatures, currentRef, context, referredRefs, null);
		}
		// The index built inside the submitted task comes back through the holder and is read
		// right after submit returns.
		final ObjectHolder holder = new ObjectHolder();
		if (tagGroupingConfig.hasPatterns()) {
			final Set allCommits = allRefGraph.keys();
			cache.submit(session -> {
				final CommitParentProvider loader = session.getRefs();
				final TreeVisitor miniConfigIndex = CommentContext.createView(visibleRefSet, allRefGraph, tagGroupingConfig, LimitSettings.ofSingleLimit(Integer.MAX_VALUE));
				final TreeVisitor configIndexBuilder = CommentContext.createView(visibleRefSet, allRefGraph, tagGroupingConfig, LimitSettings.ofGroupedLimit(Integer.MAX_VALUE));
				// Both views visit each commit in allRefGraph's keys, with a parent iterable that
				// reads the parents from the session's provider.
				session.walk(allCommits, (node, view) -> {
					final TreeIterable treeIterable = forEach -> loader.forEachParent(node, (parent, index, total) -> forEach.consume(parent.getId(), index, total));
					final Sha1Digest digest = node.getId();
					miniConfigIndex.visitTree(digest, treeIterable);
					configIndexBuilder.visitTree(digest, treeIterable);
					return true;
				});
				holder.swapValue(configIndexBuilder.finish());
			});
			final RefConfigIndex configs = (RefConfigIndex)holder.getNonNullValue();
			for (final CommitNode visibleRef2 : (List<CommitNode>) visibleRefs) {
				visibleRef2.setSource(configs.configFor((Sha1Digest) visibleRef2.getId()));
			}
		}
		// Example: if the targets are main and tag v1 and only main was placed on a row, the
		// result is {v1}.
		final Set result = new HashSet(currentRef2Oid.keySet());
		result.removeAll(referredRefs);
		return result;
	}

	private CommitRefSnapshot(final Set visibleRefSet, final MultiMap allRefGraph, final MultiMap ancestorGraph, final MultiMap firstParentGraph) {
		this.visibleRefSet = visibleRefSet;
		this.allRefGraph = allRefGraph;
		this.ancestorGraph = ancestorGraph;
		this.firstParentGraph = firstParentGraph;
	}

	public MultiMap getFirstParentSet() {
		return this.firstParentGraph;
	}

	/**
	 * Works breadth-first from node. The remaining refs of each reached commit move to visibleRef
	 * in resultSet and are dropped from unresolved, so a ref is placed at most once per working
	 * copy. Every commit reached through the walker's links must be hidden, as the assertion
	 * checks.
	 */
	private static void markAncestors(final Set visibleSet, final MultiMap unresolved, final MultiMap resultSet, final NodeWalker walker, final CommitNode3 node, final Sha1Digest visibleRef) {
		final LinkedList<CommitNode3> worklist = new LinkedList<>();
		worklist.add(node);
		while (worklist.size() > 0) {
			final CommitNode3 visibleParent = worklist.removeFirst();
			final Sha1Digest visibleParentId = visibleParent.getId();
			resultSet.putAll(visibleRef, unresolved.get(visibleParentId));
			unresolved.removeAll(visibleParentId);
			walker.forEachParent(visibleParent, (Consumer<CommitNode3>) parent -> {
				Assertions.assertTrue(!visibleSet.contains(parent.getId()));
				worklist.add(parent);
			});
			walker.addAncestors(visibleParent);
		}
	}

	/**
	 * A row with no commit id, or whose commit has no refs in refGraph, gets an empty list, which
	 * replaces any entries it had before.
	 */
	private static void assignRefsToRowTracked(@NotNull final CommitNode row, @NotNull final MultiMap refGraph, @NotNull final Map refHeads, @NotNull final Map refSignatures, @Nullable final CommitRef3 currentRef, @NotNull final RepoContext4 context, @Nullable final Set refsUsed, @Nullable final RepositoryView cache) {
		final Sha1Digest rowId = row.getCommitId();
		if (rowId == null) {
			row.setRefEntries(Collections.emptyList());
		} else if (refGraph.get(rowId).isEmpty()) {
			row.setRefEntries(Collections.emptyList());
		} else {
			row.setRefEntries(buildRowEntries(rowId, refGraph, refHeads, refSignatures, currentRef, context, refsUsed, cache));
		}
	}

	/**
	 * Tracking counts come only from the cache, and its branch status must be based on the same
	 * ref that context.resolveRef returns. The left index becomes the ahead count and the right
	 * index the behind count. Worktree details are set when the ref is checked out in a linked
	 * worktree, and a signature type only for tags.
	 */
	@NotNull
	private static BranchRow createRefEntry(final CommitRef3 visibleRef, final Sha1Digest head, @Nullable final Sha1Digest mapping, final boolean currentRef, final boolean metaRef, final boolean signedRef, @NotNull final RepoContext4 context, @Nullable final RepositoryView cache) {
		final CommitRef3 resolvedRef = context.resolveRef(visibleRef);
		final BranchTrackingStatus branchCacheKey = (cache != null) ? cache.findBranch(visibleRef) : null;
		Assertions.assertTrue(branchCacheKey == null || Objects.equals(resolvedRef, branchCacheKey.getBase()));
		final Integer aheadIndex = (branchCacheKey != null) ? branchCacheKey.getLeftIndex() : null;
		final Integer behindIndex = (branchCacheKey != null) ? branchCacheKey.getRightIndex() : null;
		final WorktreeLocation workDir = LinkedWorktrees.workDirForHead(visibleRef, context.getWorktree());
		final LogDetails logDetails = (workDir != null) ? new LogDetails(workDir.getWorkDir()) : null;
		final SignatureType signatureType = visibleRef.isTag() ? (signedRef ? SignatureType.signed : SignatureType.plain) : null;
		return new BranchRow(visibleRef, head, mapping, currentRef, metaRef, signatureType, resolvedRef, aheadIndex, behindIndex, logDetails);
	}
}
