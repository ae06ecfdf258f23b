/*
 * Holds an immutable snapshot of a commit list view: the commits, an optional head node, selection
 * options, a grouping, and optional branch, pull-request and repository references. The
 * constructor copies the commit list, so later changes to the caller's list do not reach this
 * state. firstCommit, requireFirstCommit, headRef and singleRef all read that copied list, while
 * listGrouped hands its flags to the grouping. EMPTY is a shared instance with no commits, empty
 * selection options, a grouping built from null, and every nullable part null.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CommitListState {

    public static final CommitListState EMPTY = new CommitListState(Collections.emptyList(), null, CommitSelection3.EMPTY, new CommitGrouping(null), null, null, null);
    private final List commits;
    @Nullable
    private final CommitNode head;
    private final CommitSelection3 options;
    private final CommitGrouping grouping;
    @Nullable
    private final BranchState selection;
    @Nullable
    private final PullRequestItem refName;
    @Nullable
    private final RepositoryModel filter;

    public CommitListState(@NotNull List commits, @Nullable CommitNode head, @NotNull CommitSelection3 options, @NotNull CommitGrouping grouping, @Nullable BranchState selection, @Nullable PullRequestItem refName, @Nullable RepositoryModel filter) {
        // List.copyOf gives an unmodifiable copy and throws NullPointerException if the list or
        // any element is null, so callers must not pass null entries.
        this.commits = List.copyOf(commits);
        this.head = head;
        this.options = options;
        this.grouping = grouping;
        this.selection = selection;
        this.refName = refName;
        this.filter = filter;
    }

    @Nullable
    public CommitNode firstCommit() {
        // requireFirstCommit and headRef both go through this lookup, so they always agree on
        // which commit, if any, counts as the first.
        return (CommitNode)CollectionUtils.getSingleOrNull(commits);
    }

    @NotNull
    public CommitNode requireFirstCommit() {
        // Used where a missing commit breaks a precondition; a null from firstCommit goes straight
        // to Assertions.requireNotNull.
        CommitNode commit = Assertions.requireNotNull(firstCommit());
        return commit;
    }

    /**
     * There are three outcomes: null when there is no commit or it has no id; for a head commit,
     * CommitRef3.HEAD, or null when excludeHead is true; otherwise a DigestLabel wrapping the id.
     */
    @Nullable
    public NamedRef2 headRef(boolean excludeHead) {
        CommitNode commit = firstCommit();
        if (commit == null) {
            return null;
        } else {
            Sha1Digest id = commit.getCommitId();
            if (id == null) {
                return null;
            } else if (commit.isHead()) {
                return excludeHead ? null : CommitRef3.HEAD;
            } else {
                return new DigestLabel(id);
            }
        }
    }

    @NotNull
    public List getCommits() {
        List result = commits;
        return result;
    }

    @org.jetbrains.annotations.Nullable
    public CommitNode getHead() {
        return head;
    }

    @org.jetbrains.annotations.Nullable
    public Sha1Digest singleRef() {
        // Tests for exactly one commit itself rather than using firstCommit: with zero or two
        // commits this returns null, and with one it returns that commit's id, which may also be
        // null.
        return commits.size() == 1 ? ((CommitNode)commits.getFirst()).getCommitId() : null;
    }

    @NotNull
    public CommitSelection3 getOptions() {
        CommitSelection3 result = options;
        return result;
    }

    @org.jetbrains.annotations.Nullable
    public RepositoryModel getFilter() {
        return filter;
    }

    @NotNull
    public List listGrouped(boolean first, boolean second) {
        // Both flags pass to the grouping unchanged; this state adds no filtering of its own.
        List result = grouping.listCommits(first, second);
        return result;
    }

    @org.jetbrains.annotations.Nullable
    public BranchState getSelection() {
        return selection;
    }

    @org.jetbrains.annotations.Nullable
    public PullRequestItem getPullRequestItem() {
        return refName;
    }

}
