package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Predicate on the index state, work tree state and flag of an entry.
 */
public interface EntryMatcher {

    /**
     * Each argument may be null; implementations decide how a null state matches.
     */
    boolean doesMatch(@Nullable IndexStatus status,
                      @Nullable WorkTreeFileStatus index,
                      @Nullable WorkingTreeStatus workTree);

}
