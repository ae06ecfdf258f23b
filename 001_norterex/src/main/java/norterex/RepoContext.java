/*
 * Holds one immutable view state of a repository: its section, option objects, selection and the
 * repository model it reads from. The constructor keeps only the option objects that belong to the
 * section, so tree and graph options are EMPTY in the wt section and commit options are EMPTY
 * elsewhere. The remaining getters derive values from repoState on each call, several through its
 * remote-state snapshot. They return null, zero or an empty list when that snapshot is missing.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RepoContext {
    @NotNull
    private final ViewSection mode;
    private final RepositoryInfo repository;
    private final RepositoryModel repoState;
    @NotNull
    private final ReflogSelection settings;
    @NotNull
    private final CommitRefsProvider prefs;
    private final CommitListState treeOptions;
    private final CommitFilesState graphOptions;
    private final FileSet commitOptions;
    private final RefSelection2 fileOptions;
    private final RefSelection displayOptions;
    @NotNull
    private final PathRef selection;

    /**
     * True only when the hosting links have a remote base and the hosted repository is known;
     * either missing makes the context non-committable.
     */
    public static boolean isCommittable(@NotNull RepoContext repoContext) {
        PullRequestTimeline timeline = repoContext.getRepoInfo();
        return timeline.getSummary().getRemoteRef() != null && timeline.getRepository() != null;
    }

    public RepoContext(@NotNull ViewSection mode, @NotNull RepositoryInfo repository, @NotNull RepositoryModel repoState, @NotNull CommitListState treeOptions, @NotNull CommitFilesState graphOptions, @NotNull FileSet commitOptions, @NotNull RefSelection2 fileOptions, @NotNull RefSelection displayOptions, @NotNull ReflogSelection settings, @NotNull CommitRefsProvider prefs, @NotNull PathRef selection) {
        this.mode = mode;
        this.repository = repository;
        this.repoState = repoState;
        this.settings = settings;
        this.prefs = prefs;
        // In the wt section the tree and graph options are replaced by their EMPTY values,
        // whatever the caller passed.
        this.treeOptions = mode == ViewSection.wt ? CommitListState.EMPTY : treeOptions;
        this.graphOptions = mode == ViewSection.wt ? CommitFilesState.EMPTY : graphOptions;
        // The reverse rule: commit options survive only in the wt section, while file and display
        // options below are kept in every section.
        this.commitOptions = mode != ViewSection.wt ? FileSet.EMPTY : commitOptions;
        this.fileOptions = fileOptions;
        this.displayOptions = displayOptions;
        this.selection = selection;
    }

    @NotNull
    public ViewSection getMode() {
        return mode;
    }

    @NotNull
    public RepositoryInfo getRepository() {
        return repository;
    }

    @NotNull
    public CommitListState getTreeOptions() {
        return treeOptions;
    }

    @NotNull
    public CommitFilesState getGraphOptions() {
        return graphOptions;
    }

    @NotNull
    public FileSet getCommitOptions() {
        return commitOptions;
    }

    @NotNull
    public RefSelection2 getFileOptions() {
        return fileOptions;
    }

    @NotNull
    public RefSelection getDisplayOptions() {
        return displayOptions;
    }

    @NotNull
    public PathRef getSelection() {
        return selection;
    }

    @Nullable
    public RefSnapshot getCurrentHead() {
        return this.repoState.getRemoteState();
    }

    @NotNull
    public GitFlowState getSnapshot() {
        return this.repoState.getSubFilter();
    }

    @Nullable
    public CommitNet getUpstream() {
        return this.repoState.getHeadCommit();
    }

    @Nullable
    public RefDescriptorItem getCurrentCommit() {
        // This is the same snapshot as getCurrentHead; with none there is no stash entry to
        // return.
        RefSnapshot snapshot = this.repoState.getRemoteState();
        if (snapshot == null) return null;
        return snapshot.getStash();
    }

    @NotNull
    public List<RefDescriptorItem> getCurrentRefs() {
        RefSnapshot snapshot = this.repoState.getRemoteState();
        if (snapshot == null) {
            return Collections.emptyList();
        }
        // Branch items come back in the order StashesView.sortByCount gives them.
        return StashesView.sortByCount(snapshot.getBranchItems());
    }

    @Nullable
    public RefSelector getStatusCounts() {
        return this.repoState.getBranchData();
    }

    public int getDepth() {
        RefSnapshot snapshot = this.repoState.getRemoteState();
        if (snapshot == null) return 0;
        PullRequestReviewBase evt = snapshot.getLocalHead();
        if (evt == null) return 0;
        // Only a PullRequestReview head yields a depth, its comment count; any other head type, a
        // missing head or a missing snapshot gives 0.
        return evt instanceof PullRequestReview pr ? pr.getCommentCount() : 0;
    }

    @Nullable
    public CommitList getLog() {
        return this.repoState.getCommitList();
    }

    @NotNull
    public PullRequestTimeline getRepoInfo() {
        return this.repoState.getPullRequestTimeline();
    }

    @NotNull
    public StatusSnapshot getHistory() {
        return this.repoState.getCiStatus();
    }

    public boolean isStaged(PullRequestReviewBase evt) {
        // Staged means the event is among the scope's entries, and unstaged means it is among its
        // sources. The two checks are independent, so one returning false says nothing about the
        // other.
        return this.repoState.getPullRequestScope().getEntries().contains(evt);
    }

    public boolean isUnstaged(PullRequestReviewBase evt) {
        return this.repoState.getPullRequestScope().getSources().contains(evt);
    }

    @NotNull
    public CommitRefsProvider getPrefs() {
        return prefs;
    }

    public boolean isClean() {
        RefSelector counts = this.repoState.getBranchData();
        // Unknown counts are treated as not clean.
        if (counts == null) return false;
        // Clean only when the staged, changed and submodule counts sum to zero, for example 0 + 0
        // + 0; a single changed file makes it false.
        return counts.getStagedCount() + counts.getChangedCount() + counts.getSubmoduleCount() == 0;
    }

}
