/*
 * Table column that shows each DiffToolRule as its file pattern. toText casts the row object, so
 * every row must be a DiffToolRule.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ConflictSolverNameColumn extends DelegatingComparator {
    ConflictSolverNameColumn(ConflictSolverPage page, String caption) {
        super(caption);
    }

    public String getSolverName(@NotNull DiffToolRule rule) {
        return rule.getFilePattern();
    }

    @Override
    public String toText(@NotNull Object rule) {
        return getSolverName((DiffToolRule) rule);
    }
}
