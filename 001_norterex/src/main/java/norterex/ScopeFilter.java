package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Lets everything through in reflog scope; in history scope with historyOnly, local-only branches
 * also pass.
 */
class ScopeFilter implements CommitFilter {
    @NotNull
    private final FilterScope scope;
    private final CommitFilter delegate;
    private final boolean historyOnly;

    public ScopeFilter(@NotNull FilterScope scope, boolean historyOnly) {
        this.delegate = CommitFilters.INSTANCE;
        this.scope = scope;
        this.historyOnly = historyOnly;
    }

    @Override
    public boolean matches(BranchItem branch, CommitSelection selection, boolean flag) {
        if (scope == FilterScope.reflog) {
            return true;
        } else {
            return scope == FilterScope.history && historyOnly && branch.getInfo().isLocalOnly() ? true : delegate.matches(branch, selection, flag);
        }
    }

}
