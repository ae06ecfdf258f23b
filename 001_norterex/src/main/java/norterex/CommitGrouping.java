/*
 * Sorts selected commits into three buckets and answers queries over them. addCommit routes each
 * commit by its label source, the filter setting, its work item and its extra BranchFilter.
 * selectCommits then joins the buckets under four flags, and returns an empty list whenever a flag
 * forbids a bucket that is not empty. filterList narrows the plain commits to the branch given to
 * setBranch. clear empties every bucket and forgets the branch, so after each clear a caller
 * refills the grouping through setBranch and addCommit.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CommitGrouping {
    /**
     * Unlabelled commits that have no work item and no enabled extra filter. When the filter
     * allows commands on special commits, every unlabelled commit lands here.
     */
    private final List plainCommits;
    /**
     * Commits whose label source is set. selectCommits appends them without the commit-id filter
     * or the branch check that plain commits get.
     */
    private final List markedCommits;
    /**
     * Unlabelled commits with a work item or an enabled BranchFilter, unless the filter setting
     * has already sent them to plainCommits.
     */
    private final List extraCommits;
    private final GraphSettings filter;
    /**
     * Compared by Objects.equals with each commit's branch state in filterList. It is null until
     * setBranch, and clear sets it back to null.
     */
    @Nullable
    private BranchState2 branch;

    public CommitGrouping(@Nullable GraphSettings filter) {
        plainCommits = new ArrayList();
        markedCommits = new ArrayList();
        extraCommits = new ArrayList();
        this.filter = filter;
    }

    public void clear() {
        plainCommits.clear();
        markedCommits.clear();
        extraCommits.clear();
        branch = null;
    }

    public void setBranch(@Nullable BranchState2 node) {
        branch = node;
    }

    /**
     * Returns false only for a labelled commit, which is checked before every other test, so a
     * labelled commit with a work item still goes to markedCommits. A null argument throws
     * IllegalArgumentException through failNullCheck(0).
     */
    public boolean addCommit(@NotNull CommitNode value) {
        if (value == null) {
            failNullCheck(0);
        }

        if (value.getLabelSource() != null) {
            markedCommits.add(value);
            return false;
        } else {
            if (filter != null && filter.isAllowCommandsOnSpecialCommits()) {
                plainCommits.add(value);
            } else if (value.getWorkItem() != null) {
                extraCommits.add(value);
            } else {
                BranchFilter extra = value.getExtra();
                if (extra != null && extra.isEnabled()) {
                    extraCommits.add(value);
                } else {
                    plainCommits.add(value);
                }
            }

            return true;
        }
    }

    @Nullable
    public RefNodeInfo findSingle(boolean includeMarked) {
        return findSingle(includeMarked, false);
    }

    @Nullable
    public RefNodeInfo findSingle(boolean includeMarked, boolean anyBranch) {
        // Arguments go by position: anyBranch is false, includeMarked passes through, this
        // method's anyBranch becomes includeMarkedSpecial, and includeExtra is true. Any result
        // other than exactly one commit gives null.
        List commits = selectCommits(false, includeMarked, anyBranch, true);
        return commits.size() == 1 ? (RefNodeInfo) commits.getFirst() : null;
    }

    @NotNull
    public List listCommits(boolean includeMarked, boolean anyBranch) {
        return new ArrayList(selectCommits(false, includeMarked, anyBranch, true));
    }

    @Nullable
    public CommitNode findFirst(boolean post, boolean any, boolean pre) {
        return (CommitNode) CollectionUtils.getSingleOrNull(selectCommits(post, any, pre, false));
    }

    /**
     * For example, take plain [A with id, B without id], no marked commits and extra [C with id],
     * with flags (false, true, true, true). Plain narrows to [A], which filterList keeps; no
     * marked commit blocks; includeMarked lets the extras in; the result is [A, C]. With the first
     * two flags false, any marked or extra commit makes the result empty.
     */
    public List selectCommits(boolean anyBranch, boolean includeMarked, boolean includeMarkedSpecial, boolean includeExtra) {
        List sourceList = filterList(includeExtra ? withMatchingBranch(plainCommits) : Collections.unmodifiableList(plainCommits), includeMarkedSpecial);
        if (!anyBranch && !includeMarked) {
            if (!markedCommits.isEmpty() || !extraCommits.isEmpty()) {
                return Collections.emptyList();
            } else {
                return includeExtra ? sourceList : Collections.unmodifiableList(sourceList);
            }
        } else {
            ArrayList result = new ArrayList(includeExtra ? withMatchingBranch(sourceList) : sourceList);
            if (!anyBranch && markedCommits.size() > 0) {
                return Collections.emptyList();
            } else {
                result.addAll(markedCommits);
                if (!includeMarked && extraCommits.size() > 0) {
                    return Collections.emptyList();
                } else {
                    result.addAll(includeExtra ? withMatchingBranch(extraCommits) : extraCommits);
                    return Collections.unmodifiableList(result);
                }
            }
        }
    }

    /**
     * With include true, the list comes back as given. Otherwise the result is all or nothing:
     * empty when BranchState2.isResolved(branch, true) is false, else the same list. Elements must
     * be CommitNode instances.
     */
    @NotNull
    public List filterList(@NotNull List matching, boolean include) {
        if (matching == null) {
            failNullCheck(1);
        }

        if (include) {
            if (matching == null) {
                failNullCheck(2);
            }

            return matching;
        } else if (!BranchState2.isResolved(branch, true)) {
            List empty = Collections.emptyList();
            if (empty == null) {
                failNullCheck(3);
            }

            return empty;
        } else {
            Iterator iterator = matching.iterator();

            List result;
            while (iterator.hasNext()) {
                CommitNode element = (CommitNode) iterator.next();
                // One commit on another branch empties the whole result. For example, [X on b, Y
                // on c] with branch b gives an empty list, not [X].
                if (!Objects.equals(element.getBranchState(), branch)) {
                    result = Collections.emptyList();
                    if (result == null) {
                        failNullCheck(4);
                    }

                    return result;
                }
            }

            result = matching;
            if (matching == null) {
                failNullCheck(5);
            }

            return result;
        }
    }

    // Keeps only the commits that have a commit id.
    private static List withMatchingBranch(List branchLog) {
        List result = new ArrayList();
        Iterator iterator = branchLog.iterator();

        while (iterator.hasNext()) {
            CommitNode element = (CommitNode) iterator.next();
            if (element.getCommitId() != null) {
                result.add(element);
            }
        }

        return result;
    }

    /**
     * Always throws. Codes 2 to 5 guard filterList's return and give IllegalStateException; other
     * codes guard argument 0 and give IllegalArgumentException naming it.
     */
    private static void failNullCheck(int code) {
        String msg;
        switch (code) {
            case 2:
            case 3:
            case 4:
            case 5:
                msg = "@NotNull method must not return null";
                break;
            default:
                msg = "Argument %s for @NotNull parameter must not be null";
        }

        Object[] args;
        switch (code) {
            case 2:
            case 3:
            case 4:
            case 5:
                args = new Object[0];
                break;
            default:
                args = new Object[]{"0"};
        }

        msg = String.format(msg, args);
        RuntimeException exception;
        switch (code) {
            case 2:
            case 3:
            case 4:
            case 5:
                exception = new IllegalStateException(msg);
                break;
            default:
                exception = new IllegalArgumentException(msg);
        }

        throw exception;
    }
}
