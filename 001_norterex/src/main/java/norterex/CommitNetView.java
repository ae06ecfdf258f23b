/*
 * Adapts a CommitNet and three helper services to RepositoryView. Ref queries go to the net's ref
 * store. Commit lookups go through the resolver with the settings node source, and parent walks
 * and counts go through the parent provider. Handles passed in are cast to CommitNode3 throughout,
 * so they must come from this kind of view. A commit's lineage is found by mapping it to its
 * subtree and reading that subtree's stored BranchState2.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CommitNetView implements RepositoryView {
	private final boolean hasPushRefs;

	@NotNull
	private final NodeSource settings;

	@NotNull
	private final CommitParentProvider graphStore;

	@NotNull
	private final SubtreeWalker resolver;

	final CommitNet net;

	public CommitNetView(CommitNet net, @NotNull NodeSource settings, @NotNull CommitParentProvider graphStore, @NotNull SubtreeWalker resolver) {
		this.net = net;
		this.settings = settings;
		this.graphStore = graphStore;
		this.resolver = resolver;

		// Computed once at construction, so roots added to the ref graph later do not change what
		// getPushState reports for this view.
		this.hasPushRefs = net.refs.getGraph().getRemotes().size() > 0;
	}

	@NotNull
	@Override
	public RepoContext4 getRefStore() {
		return net.refs;
	}

	@NotNull
	@Override
	public Set getTrackedRefs() {
		return Collections.unmodifiableSet(net.extraRefs);
	}

	@Override
	@Nullable
	public CommitHandle findCommit(@NotNull Sha1Digest cid, boolean require) {
		CommitNode3 commitImpl = resolver.findNode(cid, settings);
		if (require) {
			Assertions.requireNotNull(commitImpl);
		}

		if (commitImpl != null) {
			Assertions.assertTrue(commitImpl.hasParents());
		}

		return commitImpl;
	}

	@Override
	public int getIndex(CommitHandle entry) {
		return ((CommitNode3) entry).getIndex();
	}

	@Override
	public boolean isPresent(CommitHandle entry) {
		CommitNode3 node = (CommitNode3) entry;
		boolean missing = node.isMissing();
		if (missing) {
			// A missing node is expected to carry index -1.
			Assertions.assertTrue(node.getIndex() == -1);
		}

		return missing;
	}

	@Override
	@Nullable
	public BranchTrackingStatus findBranch(@NotNull CommitRef3 branch) {
		NetEntry info = (NetEntry) net.refInfos.get(branch);
		return info != null ? info.branchStatus : null;
	}

	@Override
	@Nullable
	public RefSummary getHead() {
		return net.summary;
	}

	@Override
	public int countCommits(@NotNull CommitHandle source) {
		CommitNode3 top = (CommitNode3) source;
		return graphStore.countParents(top);
	}

	@Override
	public void walk(@NotNull CommitHandle source, @NotNull CommitIdConsumer consumer) throws GitException {
		CommitNode3 top = (CommitNode3) source;
		// The lambda ignores the skip and limit arguments, forwards only the node's id, and hands
		// the consumer's result back to forEachParent.
		graphStore.forEachParent(top, (n, skip, limit) -> consumer.consume(n.getId()));
	}

	@Override
	@NotNull
	public PushState getPushState(final @NotNull CommitHandle entry) {
		// With no remote refs at construction, every commit is unknown. Otherwise a commit is
		// pushed when the net's reachability check accepts it, and pushable when it does not.
		if (hasPushRefs) {
			CommitNode3 commit = (CommitNode3) entry;
			PushState result = net.reachability.isReachable(commit) ? PushState.pushed : PushState.pushable;
			return result;
		} else {
			return PushState.unknown;
		}
	}

	@Override
	@NotNull
	public BranchState2 getLineage(@NotNull Sha1Digest cid) {
		CommitHandle entry = findCommit(cid, false);
		// An unknown digest yields EMPTY. A known commit whose subtree has no stored state fails
		// in getLineageOf instead.
		return entry != null ? getLineageOf(entry) : BranchState2.EMPTY;
	}

	@Override
	@NotNull
	public BranchState2 getLineageOf(@NotNull CommitHandle entry) {
		PrefixSource subtree = net.subtrees.lookup((CommitNode3) entry);
		BranchState2 stat = Assertions.requireNotNull((BranchState2) net.subtreeInfos.get(subtree));
		return stat;
	}

	@Override
	public Sha1Digest getLatestCommit() {
		return net.refs.getHeadValue();
	}

	@Override
	@Nullable
	public Sha1Digest getBranchCommit(@NotNull CommitRef3 id) {
		return net.refs.lookupValue(id);
	}

	@Override
	public void visitAll(@NotNull Set refs, @NotNull NetProcessor processor) throws GitException {
		// Each submitted source gets its own CommitNetView over the same net, with net.view as the
		// parent provider and net.currentState as the resolver. The processor receives that new
		// view, not this one.
		net.view.submit((src) -> {
			RepositoryView cv = new CommitNetView(net, src, net.view, net.currentState);
			net.view.createReader(refs, (id, cn) -> processor.process(id, cv));
		});
	}

	@Override
	@NotNull
	public CommitComparator getStatus() {
		// For each digest, the predicate tells NodeCache.assertWalkOnlyRoots whether this view can
		// find that commit.
		return CommitComparator.create(net.view, (cid -> NodeCache.assertWalkOnlyRoots(findCommit(cid, false) != null)));
	}

	@Override
	public int getCount() {
		return net.view.getCache().getSizeLocked();
	}

	@Override
	@NotNull
	public NodeIndexRange getNodeIndexRange() {
		return settings.getNodeIndexRange();
	}
}
