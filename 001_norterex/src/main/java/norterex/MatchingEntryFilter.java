/*
 * Entry predicate built from three optional sets, one per value doesMatch checks, plus an inverted
 * flag that needsFileContent reports.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * Predicate that matches entries on selected index, worktree, or status criteria.
 */
public final class MatchingEntryFilter implements ChangeMatcher {

    private final Set/*<WorkTreeFileStatus >*/  flags;
    private final Set/*<WorkingTreeStatus>*/ workTreeFlag;

    private final Set/*<IndexStatus>*/ statuses;
    private final boolean                  inverted;

    /**
     * A null set becomes an empty one, which matches nothing; with all three null the filter never
     * matches.
     */
    public MatchingEntryFilter(@Nullable Set/*<IndexStatus>*/ statuses,
                               @Nullable Set/*<WorkTreeFileStatus >*/ indexFlag,
                               @Nullable Set/*<WorkingTreeStatus>*/ workTreeFlag,
                               boolean inverted) {
        this.inverted = inverted;
        this.statuses = statuses != null ? statuses : Collections.emptySet();
        this.flags = indexFlag != null ? indexFlag : Collections.emptySet();
        this.workTreeFlag = workTreeFlag != null ? workTreeFlag : Collections.emptySet();
    }

    @Override
    public boolean doesMatch(@Nullable IndexStatus keyRef, @Nullable WorkTreeFileStatus index, @Nullable WorkingTreeStatus workTree) {
        boolean result = keyRef != null && statuses.contains(keyRef) ||
                index != null && flags.contains(index) ||
                workTree != null && workTreeFlag.contains(workTree);

        return result;
    }

    @Override
    public boolean needsFileContent() {
        return inverted;
    }

}
