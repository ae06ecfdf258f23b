package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Immutable snapshot of a command's inputs; the commit list is copied on construction.
 */
public final class CommitListState {

    /**
     * Shared empty request: no commits, head, selection, ref or filter.
     */
    public static final CommitListState EMPTY = new CommitListState(Collections.emptyList(), null, CommitSelection3.EMPTY, new GroupingSettings(null), null, null, null);
    private final List commits;
    @Nullable
    private final Commit head;
    private final CommitSelection3 options;
    private final GroupingSettings grouping;
    @Nullable
    private final BranchState selection;
    @Nullable
    private final PullRequestItem refName;
    @Nullable
    private final Model filter;

    public CommitListState(@NotNull List commits, @Nullable Commit head, @NotNull CommitSelection3 options, @NotNull GroupingSettings grouping, @Nullable BranchState selection, @Nullable PullRequestItem refName, @Nullable Model filter) {
        this.commits = List.copyOf(commits);
        this.head = head;
        this.options = options;
        this.grouping = grouping;
        this.selection = selection;
        this.refName = refName;
        this.filter = filter;
    }

    @Nullable
    public Commit firstCommit() {
        // Null unless exactly one commit is present, so multi-selections read as "no single
        // commit".
        return (Commit)CollectionUtils.getSingleOrNull(commits);
    }

    @NotNull
    public Commit requireFirstCommit() {
        // Fails when the selection is not exactly one commit.
        Commit commit = Assertions.requireNotNull(firstCommit());
        return commit;
    }

    @Nullable
    public BaseRef headRef(boolean excludeHead) {
        Commit commit = firstCommit();
        if (commit == null) {
            return null;
        } else {
            CommitId id = (CommitId)commit.getId();
            if (id == null) {
                return null;
            } else if (commit.isHead()) {
                return excludeHead ? null : CommitRef3.HEAD;
            } else {
                return new CommitRef2(id);
            }
        }
    }

    @NotNull
    public List getCommits() {
        List result = commits;
        return result;
    }

    @org.jetbrains.annotations.Nullable
    public Commit getHead() {
        return head;
    }

    @org.jetbrains.annotations.Nullable
    public CommitId singleRef() {
        // Same single-commit rule as firstCommit, returning the id instead.
        return commits.size() == 1 ? (CommitId)((Commit)commits.getFirst()).getId() : null;
    }

    @NotNull
    public CommitSelection3 getOptions() {
        CommitSelection3 result = options;
        return result;
    }

    @org.jetbrains.annotations.Nullable
    public Model getFilter() {
        return filter;
    }

    @NotNull
    public List listGrouped(boolean first, boolean second) {
        List result = grouping.getGroups(first, second);
        return result;
    }

    @org.jetbrains.annotations.Nullable
    public BranchState getSelection() {
        return selection;
    }

    @org.jetbrains.annotations.Nullable
    public PullRequestItem getRefName() {
        return refName;
    }

}
