package norterex;

/**
 * Whether the history-rewrite settings allow modifying commits that are already pushed, and if
 * so, whether the user has to confirm it first.
 */
public final class CommitLookupResult {
    private final boolean modifyAllowed;
    private final boolean pushed;

    /**
     * Both flags are stored as given, and no combination is rejected.
     */
    public CommitLookupResult(boolean modifyAllowed, boolean pushed) {
        this.modifyAllowed = modifyAllowed;
        this.pushed = pushed;
    }

    public boolean isModifyAllowed() {
        return this.modifyAllowed;
    }

    /**
     * True when modifying pushed commits needs a confirmation.
     */
    public boolean isPushed() {
        return this.pushed;
    }
}
