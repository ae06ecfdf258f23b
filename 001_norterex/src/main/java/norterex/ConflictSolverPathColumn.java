/*
 * Column showing an external rule's command parameters; a rule using the built-in solver yields
 * null, so its cell gets no text.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ConflictSolverPathColumn extends DelegatingComparator {
    ConflictSolverPathColumn(ConflictSolverPage page, String caption) {
        super(caption);
    }

    public String getPath(@NotNull DiffToolRule rule) {
        if (rule.isUseExternal()) {
            return rule.getCommand().getParameters();
        }
        return null;
    }

    @Override
    public String toText(@NotNull Object rule) {
        return getPath((DiffToolRule) rule);
    }
}
