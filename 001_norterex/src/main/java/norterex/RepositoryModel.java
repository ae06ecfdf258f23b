/*
 * Snapshot of one repository's state in final fields, replaced rather than edited. create starts a
 * model with only path and options set. copyWith, reset and the with... factories each build a new
 * model from a previous one, keeping most fields, clearing or replacing some, and setting the
 * version to previous.version.nextChild(). Every factory after create passes the previous
 * connection holder on, so all models derived from one create call share that object.
 * updateBranches stands apart: it lays out a commit graph and tags pull request heads in it.
 */
package norterex;

import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RepositoryModel {
    /**
     * Scope of kind localAndMainBranches, with the other three create arguments null.
     */
    public static final AncestorScope DEFAULT_FILTER = AncestorScope.create(BranchScopeKind.localAndMainBranches, null, null, null);

    private final @NotNull Path path;
    private final @Nullable RepoPaths repoPaths;
    private final @Nullable RepositoryInfo repoInfo;
    private final @Nullable MergeContext headHolder;
    private final @Nullable LoadContext workspace;
    private final @Nullable RefSelector branchData;
    private final @NotNull ConnectionHolder settings;
    private final @Nullable RefSnapshot remoteState;
    private final @Nullable CommitList indexState;
    private final @Nullable HistoryBuilder workingState;
    /**
     * subFilter tracks filter only while branch data is present and falls back to UNSET without
     * it; see withBranchData and copyWith.
     */
    private final @NotNull GitFlowState filter;
    private final @NotNull GitFlowState subFilter;
    private final @NotNull PullRequestScope settingsView;
    private final @NotNull PullRequestTimeline provider;
    private final @NotNull StatusSnapshot ciStatus;
    /**
     * Each derived model gets previous.version.nextChild(), so versions follow the chain of copies
     * from one create call.
     */
    private final @NotNull SequenceId version;
    private final @NotNull ModelSettings options;

    /**
     * Only path and options are given. Nullable parts start null and the rest start UNSET or
     * EMPTY, with a new connection holder and a fresh version.
     */
    public static RepositoryModel create(@NotNull Path path, @NotNull ModelSettings options) {
        return new RepositoryModel(path, null, null, null, null, null, new ConnectionHolder(), null, null, null, GitFlowState.UNSET, GitFlowState.UNSET, PullRequestScope.EMPTY, PullRequestTimeline.EMPTY, StatusSnapshot.EMPTY, SequenceId.create(), options);
    }

    /**
     * Takes the new repo paths and drops repoInfo, headHolder and branchData. Workspace, remote,
     * index and working state, both filters, and the pull request and CI parts carry over.
     */
    public static RepositoryModel withRepoPaths(@NotNull RepositoryModel previous, @NotNull RepoPaths repoPaths, @NotNull ModelSettings options) {
        return new RepositoryModel(previous.path, repoPaths, null, null, previous.workspace, null, previous.settings, previous.remoteState, previous.indexState, previous.workingState, previous.filter, previous.subFilter, previous.settingsView, previous.provider, previous.ciStatus, previous.version.nextChild(), options);
    }

    /**
     * Partial update: each nullable argument replaces the previous value when non-null and keeps
     * it when null. The exception is repoInfo, which is taken as passed, so null clears it.
     * repoPaths always comes from previous.
     */
    public static RepositoryModel copyWith(@NotNull RepositoryModel previous, @Nullable RepositoryInfo repoInfo, @Nullable RefSelector branchData, @Nullable MergeContext headHolder, @Nullable LoadContext workspace, @Nullable RefSnapshot remoteState, @Nullable GitFlowState filter, @Nullable PullRequestScope settingsView, @Nullable CommitList indexState, @Nullable HistoryBuilder workingState, @Nullable PullRequestTimeline provider, @Nullable StatusSnapshot ciStatus, ModelSettings options) {
        // A head holder may only arrive together with a workspace in the same call.
        Assertions.assertTrue(headHolder == null || workspace != null);
        RepoPaths paths = previous.repoPaths;
        if (repoInfo != null) {
            // Repository info needs repo paths to compare roots against; without them, a
            // LocalizedException carries the previous model's description.
            if (paths == null) {
                throw new LocalizedException("repoPaths.2", "model=" + previous);
            }
            // The info's root path must match the root of the repo paths already held.
            Assertions.assertTrue(Objects.equals(repoInfo.getRootPath(), paths.getRootPath()));
        }
        // a new filter only reaches the sub-filter together with new branch data
        GitFlowState effectiveSubFilter = filter != null ? branchData != null ? filter : GitFlowState.UNSET : null;
        // Example: filter F with new branch data sets subFilter to F, and F alone sets it to
        // UNSET. No filter keeps previous.subFilter, even when branch data is new.
        return new RepositoryModel(previous.path, paths, repoInfo, headHolder != null ? headHolder : previous.headHolder, workspace != null ? workspace : previous.workspace, branchData != null ? branchData : previous.branchData, previous.settings, remoteState != null ? remoteState : previous.remoteState, indexState != null ? indexState : previous.indexState, workingState != null ? workingState : previous.workingState, filter != null ? filter : previous.filter, effectiveSubFilter != null ? effectiveSubFilter : previous.subFilter, settingsView != null ? settingsView : previous.settingsView, provider != null ? provider : previous.provider, ciStatus != null ? ciStatus : previous.ciStatus, previous.version.nextChild(), options);
    }

    /**
     * Keeps path, repoPaths and the connection holder, and returns every other part to the create
     * defaults, with a new version and the given options.
     */
    public static RepositoryModel reset(@NotNull RepositoryModel previous, @NotNull ModelSettings options, @NotNull GitExecutable gitVersion) {
        return new RepositoryModel(previous.path, previous.repoPaths, null, null, null, null, previous.settings, null, null, null, GitFlowState.UNSET, GitFlowState.UNSET, PullRequestScope.EMPTY, PullRequestTimeline.EMPTY, StatusSnapshot.EMPTY, previous.version.nextChild(), options);
    }

    public static RepositoryModel withBranchData(@NotNull RepositoryModel previous, @Nullable RefSelector branchData) {
        // Unlike copyWith, null branch data here clears the field and resets subFilter to UNSET;
        // non-null data re-syncs subFilter to the current filter.
        GitFlowState subFilter = branchData != null ? previous.filter : GitFlowState.UNSET;
        return new RepositoryModel(previous.path, previous.repoPaths, previous.repoInfo, previous.headHolder, previous.workspace, branchData, previous.settings, previous.remoteState, previous.indexState, previous.workingState, previous.filter, subFilter, previous.settingsView, previous.provider, previous.ciStatus, previous.version.nextChild(), previous.options);
    }

    /**
     * A null head holder or remote state keeps the previous one; apart from these, only options
     * are replaced.
     */
    public static RepositoryModel withHeadState(@NotNull RepositoryModel previous, @Nullable MergeContext headHolder, @Nullable RefSnapshot remoteState, @NotNull ModelSettings options) {
        return new RepositoryModel(previous.path, previous.repoPaths, previous.repoInfo, headHolder != null ? headHolder : previous.headHolder, previous.workspace, previous.branchData, previous.settings, remoteState != null ? remoteState : previous.remoteState, previous.indexState, previous.workingState, previous.filter, previous.subFilter, previous.settingsView, previous.provider, previous.ciStatus, previous.version.nextChild(), options);
    }

    /**
     * repoInfo is set as passed, null included, and the other parts carry over.
     */
    public static RepositoryModel withRepoInfo(@NotNull RepositoryModel previous, @Nullable RepositoryInfo repoInfo) {
        return new RepositoryModel(previous.path, previous.repoPaths, repoInfo, previous.headHolder, previous.workspace, previous.branchData, previous.settings, previous.remoteState, previous.indexState, previous.workingState, previous.filter, previous.subFilter, previous.settingsView, previous.provider, previous.ciStatus, previous.version.nextChild(), previous.options);
    }

    /**
     * Replaces only the pull request timeline, with a new version.
     */
    public static RepositoryModel withProvider(@NotNull RepositoryModel previous, @NotNull PullRequestTimeline provider) {
        return new RepositoryModel(previous.path, previous.repoPaths, previous.repoInfo, previous.headHolder, previous.workspace, previous.branchData, previous.settings, previous.remoteState, previous.indexState, previous.workingState, previous.filter, previous.subFilter, previous.settingsView, provider, previous.ciStatus, previous.version.nextChild(), previous.options);
    }

    /**
     * Replaces only the CI status, with a new version.
     */
    public static RepositoryModel withCiStatus(@NotNull RepositoryModel previous, @NotNull StatusSnapshot ciStatus) {
        return new RepositoryModel(previous.path, previous.repoPaths, previous.repoInfo, previous.headHolder, previous.workspace, previous.branchData, previous.settings, previous.remoteState, previous.indexState, previous.workingState, previous.filter, previous.subFilter, previous.settingsView, previous.provider, ciStatus, previous.version.nextChild(), previous.options);
    }

    /**
     * Returns the focus as is when it has no explicit nodes and the non-empty branch set equals
     * what it already resolves to in previous; otherwise Focus.withNodes builds a new one.
     * Example: an empty node set resolving to {main, dev} with branchSet {main, dev} comes back
     * unchanged, while {main} gives a new focus. Without a workspace, the resolved set is empty
     * and never matches.
     */
    public static Focus withBranchFilter(@NotNull Focus filter, @NotNull Set branchSet, boolean allowEmpty, @NotNull RepositoryModel previous) {
        if (branchSet.size() >= 1 && filter.getNodeSet().isEmpty() && Objects.equals(previous.getFilteredRefs(filter), branchSet)) {
            return filter;
        }
        return Focus.withNodes(filter, branchSet, allowEmpty);
    }

    /**
     * Two passes over the pull request entries around one graph layout: the first picks the sort
     * base, and the second tags head nodes with a PullRequestNode.
     */
    public static void updateBranches(CommitGraph repository, PullRequestTimeline settings, @Nullable Sha1Digest isMergeCommit, boolean ignoreAssert) {
        // sortBase ends either null or equal to isMergeCommit. An entry qualifies only when its
        // head is in the graph, equals isMergeCommit, and the first id from its
        // getRepository().getParents() is the graph head's commit id.
        Sha1Digest sortBase = null;
        // Entries without a build status are skipped here and in the second pass.
        for (PullRequestItem item : settings.getEntries()) {
            PullRequestRef vs = item.getBuildStatus();
            if (vs == null) {
                continue;
            }
            Sha1Digest headId = vs.getHeadCommit();
            if (repository.findNode(headId) != null && Objects.equals(isMergeCommit, headId)) {
                List<Sha1Digest> ids = vs.getRepository().getParents();
                Sha1Digest selectedId = repository.getHead().getCommitId();
                if (ids.size() >= 1 && Objects.equals(ids.getFirst(), selectedId)) {
                    sortBase = headId;
                }
            }
        }
        // Sorting uses merge-parents-first order with sortBase as its base, which may be null.
        CommitSorter nodes = new CommitSorter(ParentOrder.MERGE_PARENTS_FIRST, CommitSorter.getSortMode(), sortBase);
        repository.layoutGraph(GraphLayoutSettings.fromProperties(), nodes, ignoreAssert, StatLogger.NO_OP);
        for (PullRequestItem item : settings.getEntries()) {
            PullRequestRef buildStatus = item.getBuildStatus();
            if (buildStatus == null) {
                continue;
            }
            CommitNode treeData = repository.findNode(buildStatus.getHeadCommit());
            // Pull request heads absent from the laid-out graph get no extra node.
            if (treeData == null) {
                continue;
            }
            treeData.setExtra(new PullRequestNode(item));
        }
    }

    public static Set getRefNames(@NotNull RepositoryModel previous) {
        RefSelector branchData = previous.branchData;
        // A copy of the branch set from the branch data's repository, or an empty set when either
        // is missing.
        return branchData != null && branchData.getRepository() != null ? Set.copyOf(branchData.getRepository().getBranches()) : Set.of();
    }

    private RepositoryModel(@NotNull Path path, @Nullable RepoPaths repoPaths, @Nullable RepositoryInfo repoInfo, @Nullable MergeContext headHolder, @Nullable LoadContext workspace, @Nullable RefSelector branchData, @NotNull ConnectionHolder settings, @Nullable RefSnapshot remoteState, @Nullable CommitList indexState, @Nullable HistoryBuilder workingState, @NotNull GitFlowState filter, @NotNull GitFlowState subFilter, @NotNull PullRequestScope settingsView, @NotNull PullRequestTimeline provider, @NotNull StatusSnapshot ciStatus, @NotNull SequenceId version, @NotNull ModelSettings options) {
        this.path = path;
        this.repoPaths = repoPaths;
        this.repoInfo = repoInfo;
        this.headHolder = headHolder;
        this.workspace = workspace;
        this.branchData = branchData;
        this.settings = settings;
        this.remoteState = remoteState;
        this.indexState = indexState;
        this.workingState = workingState;
        this.filter = filter;
        this.subFilter = subFilter;
        this.settingsView = settingsView;
        this.provider = provider;
        this.ciStatus = ciStatus;
        this.version = version;
        this.options = options;
    }

    @Override
    public String toString() {
        // HEAD is read from the workspace repo and abbreviated; without a workspace it prints
        // <null>.
        Sha1Digest v = workspace != null ? workspace.repo.getHeadValue() : null;
        return path + DebugFlags.identityTag(this) + "(version=" + version + ";HEAD=" + (v != null ? ObjectIds.abbreviate(v) : "<null>") + ";provider=" + provider.describe() + ";ci=" + ciStatus.describe();
    }

    public @NotNull Path getPath() {
        return path;
    }

    public @Nullable RepoPaths getRepoPaths() {
        return repoPaths;
    }

    public @Nullable RepositoryInfo getRepoInfo() {
        return repoInfo;
    }

    /**
     * The issue link settings of the repository; none until repoInfo is known.
     */
    public @NotNull IssueLinkResult getRefs() {
        return repoInfo != null ? repoInfo.getStatus() : IssueLinkResult.none();
    }

    /**
     * The commit graph is the node of the head holder's left part; it is null until a head holder
     * is set.
     */
    public @Nullable CommitGraph getRepository() {
        return headHolder != null ? headHolder.getLeft().node : null;
    }

    public @Nullable RefSelector getBranchData() {
        return branchData;
    }

    public @Nullable RefSnapshot getRemoteState() {
        return remoteState;
    }

    public @Nullable CommitNet getHeadCommit() {
        return workspace != null ? workspace.nodeSet : null;
    }

    public @Nullable CommitList getCommitList() {
        return indexState;
    }

    public @Nullable HistoryBuilder getWorkingState() {
        return workingState;
    }

    public @NotNull GitFlowState getGitFlowState() {
        return filter;
    }

    public @NotNull GitFlowState getSubFilter() {
        return subFilter;
    }

    public @NotNull PullRequestScope getPullRequestScope() {
        return settingsView;
    }

    public @NotNull PullRequestTimeline getPullRequestTimeline() {
        return provider;
    }

    public @NotNull StatusSnapshot getCiStatus() {
        return ciStatus;
    }

    /**
     * Taken from the head holder's ignored paths; empty without a head holder.
     */
    public @NotNull Set getVisibleRefs() {
        return headHolder != null ? headHolder.getIgnoredPaths() : Collections.emptySet();
    }

    /**
     * Resolves the focus against the workspace; withBranchFilter compares this result to a branch
     * set.
     */
    public @NotNull Set getFilteredRefs(@NotNull Focus filter) {
        return workspace != null ? filter.resolve(workspace) : Collections.emptySet();
    }

    public @Nullable AncestorScope getFilterConfig() {
        return headHolder != null ? headHolder.getContext() : null;
    }

    public @NotNull ModelSettings getOptions() {
        return options;
    }

    /**
     * True only when a head holder exists and reports conflicts.
     */
    public boolean hasChanges() {
        return headHolder != null && headHolder.hasConflicts();
    }

    @Nullable MergeContext getHeadHolder() {
        return headHolder;
    }

    @Nullable LoadContext getWorkspace() {
        return workspace;
    }

    @NotNull ConnectionHolder getHistory() {
        return settings;
    }
}
