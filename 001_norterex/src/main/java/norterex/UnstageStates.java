package norterex;

/**
 * Which entries of a file selection can be unstaged.
 */
final class UnstageStates {
    /**
     * Matches entries that have an index status, that is, entries with staged changes.
     */
    static final PairMatcher defaultFilter = (indexStatus, workTreeStatus) -> indexStatus != null;

    /**
     * Holds only the shared filter and is never instantiated.
     */
    private UnstageStates() {
    }
}
