/*
 * Wraps DefaultCommitPredicate.INSTANCE with overrides based on the view scope when matching
 * branch rows.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Lets everything through in reflog scope; in history scope with historyOnly, tags
 * also pass.
 */
class ScopeFilter implements CommitPredicate {
    @NotNull
    private final ViewSection scope;
    private final CommitPredicate delegate;
    private final boolean historyOnly;

    public ScopeFilter(@NotNull ViewSection scope, boolean historyOnly) {
        // The delegate is always the default predicate; only the scope and the historyOnly flag
        // vary between instances.
        this.delegate = DefaultCommitPredicate.INSTANCE;
        this.scope = scope;
        this.historyOnly = historyOnly;
    }

    @Override
    public boolean matches(BranchRow branch, CommitGraph selection, boolean flag) {
        if (scope == ViewSection.reflog) {
            return true;
        } else {
            // All other cases, such as history scope without historyOnly or a non-tag row, go to
            // the default predicate with the arguments unchanged.
            return scope == ViewSection.history && historyOnly && branch.isTag() ? true : delegate.matches(branch, selection, flag);
        }
    }

}
