/*
 * Builds tracking information for HEAD or a local branch, and picks the branch that a git-flow
 * feature or hotfix branch should be compared against. get runs resolve inside the commit net's
 * execute callback. resolve takes refs, ahead/behind counts and a filter from the view's branch
 * status record, and checks the push state of the branch tip. findTrackingBranch does not touch
 * instance state: it maps feature branches to develop and hotfix branches to master. It then
 * prefers a remote counterpart of that parent when one resolves. Instances are immutable and
 * convert to a TrackingStatus that carries no push data.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BranchTracking {

    private static final Logger2 LOG = Log.getLogger("norterex.core.tracking");

    @Nullable
    public static BranchTracking get(@NotNull CommitRef3 branch, @NotNull CommitNet cache) throws GitException {
        return (BranchTracking) cache.execute(repository -> resolve(branch, repository));
    }

    @Nullable
    public static BranchTracking resolve(@NotNull CommitRef3 branch, @NotNull RepositoryView cache) {
        // Only HEAD and local branches are evaluated. Any other ref logs a warning and yields
        // null.
        if (!branch.isHead() && !branch.isBranch()) {
            LOG.warn("Can't evaluate tracking state for non-local branch '" + branch + "'.");
            return null;
        }
        // HEAD takes its own path, which reports no refs and zero counts, only push state.
        if (branch.isHead()) {
            return forHead(cache);
        }
        // Without a branch status record there is nothing to report, so the result is null.
        BranchTrackingStatus key = cache.findBranch(branch);
        if (key == null) {
            return null;
        }
        Sha1Digest baseId = cache.getRefStore().lookupValue(branch);
        if (baseId == null) {
            return null;
        }
        // The tip commit must be found in the view. The check below also returns null when
        // isPresent reports true for it.
        CommitHandle baseEntry = cache.findCommit(baseId, false);
        if (baseEntry == null || cache.isPresent(baseEntry)) {
            return null;
        }
        // Only the pushable state counts. Any other state, including unknown, gives false.
        boolean pushable = cache.getPushState(baseEntry) == PushState.pushable;
        // Arguments map in order: ref, base and head become upstream, remote and merge. Left index
        // becomes ahead, right index becomes behind, and the status filter becomes the push
        // target.
        return new BranchTracking(key.getRef(), key.getBase(), key.getHead(), key.getLeftIndex(), key.getRightIndex(), pushable, key.getFilter());
    }

    /**
     * Returns null when either argument is null, for the master or develop branch itself, and for
     * branches that are neither feature nor hotfix. Otherwise it returns a remote counterpart of
     * the parent or the local parent itself.
     */
    @Nullable
    public static CommitRef3 findTrackingBranch(@Nullable CommitRef3 localBranch, @NotNull RepositoryView cache, @Nullable GitFlowConfig gitFlow) throws GitException {
        if (localBranch == null || gitFlow == null) {
            return null;
        }
        if (gitFlow.isMaster(localBranch, false) || gitFlow.isDevelop(localBranch, false)) {
            return null;
        }
        CommitRef3 parentBranch;
        if (gitFlow.isFeature(localBranch)) {
            parentBranch = gitFlow.getDevelopRef();
        } else if (gitFlow.isHotfix(localBranch)) {
            parentBranch = gitFlow.getMasterRef();
        } else {
            return null;
        }
        Sha1Digest parentId = cache.getBranchCommit(parentBranch);
        RepoContext4 ctx = cache.getRefStore();
        CommitComparator comparator = cache.getStatus();
        RemoteConfig graph = ctx.getGraph();
        RefLink parentLink = graph.findBranch(parentBranch);
        CommitRef3 parentUpstream;
        Sha1Digest parentUpstreamId;
        // With a configured upstream link on the parent, the link's old ref is the only remote
        // candidate tried.
        if (parentLink != null) {
            parentUpstream = parentLink.getOldRef();
            if (parentUpstream != null) {
                parentUpstreamId = cache.getBranchCommit(parentUpstream);
                // Example: feature/x maps to develop. If develop tracks origin/develop and that
                // ref resolves, origin/develop is returned when develop has no commit id or
                // isReachable accepts the two ids.
                if (parentUpstreamId != null && (parentId == null || CommitComparator.isReachable(parentUpstreamId, parentId, comparator))) {
                    return parentUpstream;
                }
            }
        } else {
            // Without a link, findMatchingBranch picks a remote, and the candidate is built from
            // its name plus the develop or master branch name.
            Textual remote = GitFlowConfig.findMatchingBranch(graph, gitFlow, ctx.getRefStore());
            if (remote != null) {
                if (gitFlow.isFeature(localBranch)) {
                    parentUpstream = CommitRef3.remoteRefNamed(remote.toText(), gitFlow.getDevelopBranch());
                } else {
                    if (!gitFlow.isHotfix(localBranch)) return null;
                    parentUpstream = CommitRef3.remoteRefNamed(remote.toText(), gitFlow.getMasterBranch());
                }
                parentUpstreamId = cache.getBranchCommit(parentUpstream);
                if (parentUpstreamId != null && (parentId == null || CommitComparator.isReachable(parentUpstreamId, parentId, comparator))) {
                    return parentUpstream;
                }
            }
        }
        // Falls back to the local parent when no remote candidate exists, its commit is missing,
        // or the reachability check fails.
        return parentBranch;
    }

    /**
     * Filled from the branch status record in resolve. All three refs are null for HEAD.
     */
    private final CommitRef3 upstream;
    private final CommitRef3 remote;
    private final CommitRef3 merge;
    /**
     * The counts are always zero for HEAD, since forHead passes 0 for both.
     */
    private final int ahead;
    private final int behind;
    private final boolean pushable;
    private final CommitRef3 pushTarget;

    private BranchTracking(@Nullable CommitRef3 upstream, @Nullable CommitRef3 remote, @Nullable CommitRef3 merge, int ahead, int behind, boolean pushable, @Nullable CommitRef3 pushTarget) {
        this.upstream = upstream;
        this.remote = remote;
        this.merge = merge;
        this.ahead = ahead;
        this.behind = behind;
        this.pushable = pushable;
        this.pushTarget = pushTarget;
    }

    @Nullable
    public final CommitRef3 getUpstream() {
        return upstream;
    }

    @Nullable
    public final CommitRef3 getRemote() {
        return remote;
    }

    @Nullable
    public CommitRef3 getMerge() {
        return merge;
    }

    public final int getAhead() {
        return ahead;
    }

    public final int getBehind() {
        return behind;
    }

    public boolean isPushable() {
        return pushable;
    }

    @Nullable
    public final CommitRef3 getPushTarget() {
        return pushTarget;
    }

    /**
     * Drops merge, push state and push target. upstream fills the status's local slot and remote
     * fills its upstream slot.
     */
    @NotNull
    public TrackingStatus toStatus() {
        return new TrackingStatus(upstream, remote, ahead, behind);
    }

    /**
     * Returns null when there is no latest commit. pushable is true only when the head commit is
     * found and its state is pushable.
     */
    @Nullable
    private static BranchTracking forHead(@NotNull RepositoryView cache) {
        Sha1Digest headId = cache.getLatestCommit();
        if (headId == null) return null;
        CommitHandle head = cache.findCommit(headId, false);
        boolean pushable = head != null && cache.getPushState(head) == PushState.pushable;
        return new BranchTracking(null, null, null, 0, 0, pushable, null);
    }

}
