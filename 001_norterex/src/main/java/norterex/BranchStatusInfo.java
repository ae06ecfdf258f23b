/*
 * Holds a read-only snapshot of per-ref data for one repository: tracking status, git-flow merge
 * information, and the linked worktree. It also keeps the branch state map, the optional git-flow
 * config and the tag grouping options. fromSource walks every ref of the view once, fills the maps
 * keyed by ref, and hands them to create. create stores the maps as given, so later changes to
 * them by the caller show through the getters. Each per-ref getter is a plain map lookup and
 * returns null for a ref that is not a key.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BranchStatusInfo {

    /*-------------------------------*-Members-*--------------------------------*\
    |+------------------------------------------------------------------------+|
    \*------------------------------------------------------------------------*/
    @NotNull
    private final RepoContext4 repository;
    /**
     * Raw maps keyed by CommitRef3. The value types are fixed only by the casts in the matching
     * getters.
     */
    private final Map statuses;
    private final Map mergeInfos;
    private final Map trackingBranches;
    private final BranchStateMap state;
    @Nullable
    private final GitFlowConfig remoteConfig;
    @NotNull
    private final TagGroupingConfig options;


    /*-----------------------------*-Constructors-*------------------------------*\
    |+------------------------------------------------------------------------+|
    \*------------------------------------------------------------------------*/
    public static BranchStatusInfo create(@NotNull RepoContext4 repository, @NotNull Map statuses, @NotNull Map mergeInfos, @NotNull Map trackingBranches, @NotNull BranchStateMap state, @Nullable GitFlowConfig remoteConfig, @NotNull TagGroupingConfig options) {
        // Wraps the given maps without copying them. The caller keeps ownership and must not
        // change them if the snapshot is meant to stay fixed.
        return new BranchStatusInfo(repository, statuses, mergeInfos, trackingBranches, state, remoteConfig, options);
    }

    public static BranchStatusInfo fromSource(@NotNull RepositoryView repositoryView, @Nullable GitFlowConfig remoteConfig, @NotNull TagGroupingConfig options) throws GitException {

        @NotNull final RepoContext4 repository;
        final Map statuses;
        final Map mergeInfos;
        final Map trackingBranches;
        final Map lineages;
        @NotNull final BranchStateMap state;

        // The repository context comes from the view itself, so the refs walked below and the
        // state built later describe the same view.
        repository = repositoryView.getRefStore();
        statuses = new HashMap<>();
        mergeInfos = new HashMap<>();

        trackingBranches = new HashMap<>();
        lineages = new HashMap<>();
        final LinkedWorktrees linkedWorktrees = repository.getWorktree();
        // Every ref gets a status and a worktree entry. A merge-info entry is added only when
        // createMergeInfo returns non-null, so mergeInfos can have fewer keys than statuses.
        for (final CommitRef3 branch : repository.getRefs()) {
            statuses.put(branch, repositoryView.findBranch(branch));
            final BranchStateSnapshot mergeInfo = BranchStatusInfo.createMergeInfo(branch, remoteConfig, repositoryView);
            if (mergeInfo != null) {
                mergeInfos.put(branch, mergeInfo);
            }
            final Sha1Digest digest = repositoryView.getBranchCommit(branch);
            lineages.put(branch, digest != null ? repositoryView.getLineage(digest) : BranchState2.EMPTY);
            // This map receives the worktree found for the ref by workDirForHead, which is what
            // getUpstream later returns.
            trackingBranches.put(branch, LinkedWorktrees.workDirForHead(branch, linkedWorktrees));
        }
        // Built after the loop from the same view, independently of the per-ref maps.
        state = BranchStateMap.fromContext(repositoryView);

        return BranchStatusInfo.create(repository, statuses, mergeInfos, trackingBranches, state, remoteConfig, options);
    }

    private BranchStatusInfo(@NotNull RepoContext4 repository, @NotNull Map statuses, @NotNull Map mergeInfos, @NotNull Map trackingBranches, @NotNull BranchStateMap state, @Nullable GitFlowConfig remoteConfig, @NotNull TagGroupingConfig options) {
        this.repository = repository;
        this.statuses = statuses;
        this.mergeInfos = mergeInfos;
        this.trackingBranches = trackingBranches;
        this.state = state;
        this.remoteConfig = remoteConfig;
        this.options = options;
    }


    /*----------------------------*-Public methods-*---------------------------*\
    |+------------------------------------------------------------------------+|
    \*------------------------------------------------------------------------*/

    /**
     * Returns repository.
     *
     * @return repository
     */
    @NotNull
    public RepoContext4 getRepository() {
        return this.repository;
    }

    /**
     * Returns status for given branch.
     *
     * @param branch branch
     * @return status
     */
    @Nullable
    public BranchTrackingStatus getStatus(@NotNull CommitRef3 branch) {
        // Null both when the ref was not walked and when the stored status is null.
        return (BranchTrackingStatus) this.statuses.get(branch);
    }

    /**
     * Returns merge info for given branch.
     *
     * @param branch branch
     * @return merge info
     */
    @Nullable
    public BranchStateSnapshot getMergeInfo(@NotNull CommitRef3 branch) {
        // Null for refs without git-flow config, for refs that are not branches, and for refs
        // absent from the snapshot.
        return (BranchStateSnapshot) this.mergeInfos.get(branch);
    }

    /**
     * Returns worktree location for given head.
     *
     * @param head head
     * @return worktree location
     */
    @Nullable
    public WorktreeLocation getUpstream(@NotNull CommitRef3 head) {
        // Returns the worktree location stored for the head by fromSource, or null.
        return (WorktreeLocation) this.trackingBranches.get(head);
    }

    /**
     * Returns branch state.
     *
     * @return branch state
     */
    @NotNull
    public BranchStateMap getState() {
        return this.state;
    }

    /**
     * Returns remote config.
     *
     * @return remote config
     */
    @Nullable
    public GitFlowConfig getGitFlowConfig() {
        return this.remoteConfig;
    }

    /**
     * Returns tag grouping options.
     *
     * @return tag grouping options
     */
    @NotNull
    public TagGroupingConfig getOptions() {
        return this.options;
    }

    /*---------------------------*-Private methods-*--------------------------*\
    |+------------------------------------------------------------------------+|
    \*------------------------------------------------------------------------*/

    /**
     * Creates a {@link BranchStateSnapshot} for the specified branch with given config.
     *
     * @param branch     the branch
     * @param gitFlow the config
     * @return {@link BranchStateSnapshot} or {@code null}
     * @throws GitException if reading the repository fails
     */
    @Nullable
    private static BranchStateSnapshot createMergeInfo(@NotNull CommitRef3 branch, @Nullable GitFlowConfig gitFlow, @NotNull RepositoryView repositoryView) throws GitException {

        // No git-flow config, or a ref that is not a branch, gives no merge info at all, so no
        // entry is made in mergeInfos.
        if (gitFlow == null) {
            return null;
        } else if (!branch.isBranch()) {
            return null;
        }

        // The base branch is looked up with true here, and with false further down for the
        // comparisons. The two calls may return different refs.
        final CommitRef3 parent = gitFlow.getBaseBranch(branch, true);
        DivergenceState local = null;
        DivergenceState upstream = null;
        DivergenceState pushRemote = null;
        DivergenceState parentRemote = null;

        // A non-feature branch records only its base branch, and all four divergence states stay
        // null.
        if (!gitFlow.isFeature(branch)) {
            return new BranchStateSnapshot(parent, local, upstream, pushRemote, parentRemote);
        }

        final RemoteConfig remoteConfig = repositoryView.getRefStore().getGraph();
        final CommitRef3 branchRemote = findRemoteBranch(branch, remoteConfig, gitFlow);
        final CommitRef3 parentUpstream = gitFlow.getBaseBranch(branch, false);
        final CommitRef3 parentRemTmp = parentUpstream != null ? findRemoteBranch(parentUpstream, remoteConfig, gitFlow) : null;

        // The four states, in order, compare the branch with its remote, with the base branch, and
        // with the base branch's remote, then the base branch with its own remote. Each one is
        // null if either side is missing or does not resolve.
        return new BranchStateSnapshot(
            parent,
            compareBranches(branch, branchRemote, repositoryView),
            compareBranches(branch, parentUpstream, repositoryView),
            compareBranches(branch, parentRemTmp, repositoryView),
            compareBranches(parentUpstream, parentRemTmp, repositoryView)
        );
    }

    @Nullable
    private static CommitRef3 findRemoteBranch(@NotNull CommitRef3 branch, @NotNull RemoteConfig remoteConfig, @NotNull GitFlowConfig config) {

        if (!branch.isBranch()) {
            return null;
        }

        // A configured upstream wins. Otherwise a remote-tracking ref is built from the git-flow
        // remote and the branch. Non-branches get null, which makes every comparison with them
        // null.
        final CommitRef3 upstream = remoteConfig.getUpstreamRef(branch);

        return upstream != null ? upstream : CommitRef3.remoteTrackingRef(config.getRemoteRef(), branch);
    }

    @Nullable
    private static DivergenceState compareBranches(@Nullable CommitRef3 left, @Nullable CommitRef3 right, @NotNull RepositoryView repositoryView) throws GitException {
        // A null ref, or one that does not resolve to a commit, makes the result null instead of a
        // divergence state.
        final Sha1Digest leftHead = left != null ? repositoryView.getRefStore().lookupValue(left) : null;
        final Sha1Digest rightHead = right != null ? repositoryView.getRefStore().lookupValue(right) : null;

        DivergenceState result = null;
        if (leftHead != null && rightHead != null) {
            final List givenOnly = new ArrayList<>();
            final List resultOnly = new ArrayList<>();
            // The two lists are filled in relation to the two heads, and only whether each one is
            // empty is used below.
            CommitComparator.collectDifferences(leftHead, rightHead, givenOnly, resultOnly, repositoryView.getStatus());

            final boolean leftTraversal = givenOnly.size() > 0;
            final boolean rightTraversal = resultOnly.size() > 0;
            // Example: two commits only on the left and none only on the right gives ahead.
            // Commits on both sides give diverged, and none on either side gives equal.
            if (!leftTraversal && !rightTraversal) {
                result = DivergenceState.equal;
            } else if (leftTraversal && !rightTraversal) {
                result = DivergenceState.ahead;
            } else if (!leftTraversal && rightTraversal) {
                result = DivergenceState.behind;
            } else {
                result = DivergenceState.diverged;
            }
        }

        return result;
    }
}
