package norterex;

import org.jetbrains.annotations.NotNull;

class ConflictSolverPathColumn extends DelegatingComparator {
    ConflictSolverPathColumn(ConflictSolverPage page, String caption) {
        super(caption);
    }

    public String getPath(@NotNull DiffToolRule rule) {
        if (rule.isUseExternal()) {
            return rule.getExternalTool().getArguments();
        }
        return null;
    }

    @Override
    public String getText(@NotNull Object rule) {
        return getPath((DiffToolRule) rule);
    }
}
