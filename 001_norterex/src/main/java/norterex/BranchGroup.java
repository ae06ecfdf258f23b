/*
 * Sorts a commit ref into one of a fixed set of display groups. For flow and remote refs it also
 * attaches the ref's remote name. classify tests the ref in a fixed order and returns the first
 * match: head, tag, non-branch refs (meta, root names, other), branches with local subtree state,
 * flow develop/master and flow prefixes, remote refs, git-svn, then plain local branches. A null
 * result hides the ref. That happens for HEAD while flow is disabled and for a remote's HEAD ref.
 * Groups without a remote share one cached NullablePair each.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BranchGroup {

	public static final BranchGroup HEAD = new BranchGroup("head");
	public static final BranchGroup FLOW_FEATURES = new BranchGroup("flow-features");
	public static final BranchGroup FLOW_HOTFIXES = new BranchGroup("flow-hotfixes");
	public static final BranchGroup FLOW_RELEASES = new BranchGroup("flow-releases");
	public static final BranchGroup FLOW_SUPPORTS = new BranchGroup("flow-supports");
	public static final BranchGroup LOCAL_BRANCHES = new BranchGroup("local-branches");
	public static final BranchGroup REMOTE = new BranchGroup("remote");
	public static final BranchGroup SUBTREES = new BranchGroup("subtrees");
	public static final BranchGroup TAGS = new BranchGroup("tags");
	public static final BranchGroup META = new BranchGroup("meta");
	public static final BranchGroup OTHER_REFS = new BranchGroup("other-refs");
	private final String label;

	/**
	 * True for exactly the refs that classify sends down its non-branch path (meta, root name or
	 * other).
	 */
	public static boolean isRegular(@NotNull final CommitRef3 cr) {
		return !(cr.isHead() || cr.isTag() || cr.isBranchLike());
	}

	@Nullable
	public static NullablePair classify(@NotNull final CommitRef3 cr,
									   @NotNull final GitFlowBranchSettings scheduler,
									   @Nullable final GitFlowConfig flow,
									   @NotNull final RemoteConfig remoteConfig,
									   @NotNull final BranchStateMap stateMap)
	{
		if (cr.isHead()) {
			if (scheduler.getFlowEnabled()) {
				return HEAD_NODE;
			}
			else {
				return null;
			}
		}
		if (cr.isTag())
			return TAG_NODE;
		if (!cr.isBranchLike()) {
			if (CommitRef3.isMetaRef(cr))
				return META_NODE;
			if (RefFileStore.rootRefNames.contains(cr.getFullName())) {
				return HEAD_NODE;
			}
			return OTHER_NODE;
		}
		// A branch whose state holds local subtree paths goes to SUBTREES before any flow or local check.
		if (cr.isBranch() && !stateMap.getState(cr).isLocalEmpty()) {
			return SUBTREE_NODE;
		}

		// develop and master go to HEAD before the prefix checks, so they never land in a flow
		// group.
		if (flow != null) {
			if (flow.isDevelop(cr, false) || flow.isMaster(cr, false)) {
				return HEAD_NODE;
			}
			final RefName optRemote = cr.getRemote();
			// && binds tighter than ||, so local refs always qualify. Remote refs qualify only
			// when show-remote-only is on and isOnRemote holds. Remote refs that fail this fall
			// through to the REMOTE grouping below.
			if (!cr.hasRemote() || scheduler.getShowRemoteOnly() && GitFlowConfig.isOnRemote(cr, flow)) {
				if (flow.isFeature(cr)) {
					return new NullablePair(FLOW_FEATURES, optRemote);
				}
				if (flow.isHotfix(cr)) {
					return new NullablePair(FLOW_HOTFIXES, optRemote);
				}
				if (flow.isRelease(cr)) {
					return new NullablePair(FLOW_RELEASES, optRemote);
				}
				if (flow.isSupport(cr)) {
					return new NullablePair(FLOW_SUPPORTS, optRemote);
				}
			}
		}
		if (cr.hasRemote()) {
			if (cr.isRemoteHead()) {
				return null;
			}
			final RefName remoteName = cr.getRemote();

			if (remoteName == null) {
				return OTHER_NODE;
			}

			// A ref whose remote is not configured goes to OTHER_REFS instead of a per-remote
			// group.
			return remoteConfig.findRemote(remoteName) != null ? new NullablePair(REMOTE, remoteName) : OTHER_NODE;
		}
		if (cr.isGitSvn())
			return OTHER_NODE;
		// By here the ref is branch-like, has no remote and is not git-svn, so only a local branch
		// may remain.
		Assertions.assertTrue(cr.isBranch());
		return LOCAL_NODE;
	}

	private BranchGroup(String label) {
		this.label = label;
	}

	@Override
	public String toString() {
		return label;
	}

	/**
	 * These must stay below the group constants: static fields initialize in text order, and
	 * moving them up would store a null group.
	 */
	private static final NullablePair HEAD_NODE = new NullablePair(BranchGroup.HEAD, null);
	private static final NullablePair LOCAL_NODE = new NullablePair(BranchGroup.LOCAL_BRANCHES, null);

	private static final NullablePair TAG_NODE = new NullablePair(BranchGroup.TAGS, null);
	private static final NullablePair META_NODE = new NullablePair(BranchGroup.META, null);
	private static final NullablePair OTHER_NODE = new NullablePair(BranchGroup.OTHER_REFS, null);
	private static final NullablePair SUBTREE_NODE = new NullablePair(BranchGroup.SUBTREES, null);
}
