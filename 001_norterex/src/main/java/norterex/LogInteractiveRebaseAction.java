/*
 * Starts an interactive rebase from the log when exactly one commit is selected. matches enables
 * the action only when CommitSelection3.getSingleEntry returns an entry. applyNode hands that
 * entry to an InteractiveRebaseStarter built from the same context and progress options as the
 * superclass.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class LogInteractiveRebaseAction extends AbstractTreeFilter {
    private final InteractiveRebaseStarter starter;

    public LogInteractiveRebaseAction(@NotNull LogWindowSelection commitSelectionService, @NotNull ActionContext3 contextProvider, @NotNull ActionOptions progressFactory) {
        super(RebaseStrings.getRebaseInteractiveTitle(), commitSelectionService, contextProvider, progressFactory);
        // The checks follow super(...) because the superclass call has to come first, so the
        // superclass receives the arguments before they are checked.
        if (commitSelectionService == null) {
            throwNullArgument(0);
        }

        if (contextProvider == null) {
            throwNullArgument(1);
        }

        if (progressFactory == null) {
            throwNullArgument(2);
        }

        this.starter = new InteractiveRebaseStarter(contextProvider, progressFactory);
    }

    @Override
    protected boolean matches(@NotNull CommitSelection3 target) {
        if (target == null) {
            throwNullArgument(3);
        }

        return target.getSingleEntry() != null;
    }

    @Override
    protected void applyNode(@NotNull CommitSelection3 target) {
        if (target == null) {
            throwNullArgument(4);
        }

        CommitNodeAdapter entry = target.getSingleEntry();
        // Returns without acting if the selection no longer holds exactly one entry.
        if (entry == null) {
            return;
        }

        this.starter.startInteractiveRebase(entry);
    }

    // Reports a violated @NotNull contract.
    private static void throwNullArgument(int i) {
        // Codes 3 and 4 come from matches and applyNode and, like 0, name the first parameter.
        String format = "Argument %s for @NotNull parameter must not be null";
        Object[] args = new Object[1];
        switch (i) {
            case 1:
                args[0] = "1";
                break;
            case 2:
                args[0] = "2";
                break;
            default:
                args[0] = "0";
        }

        String s = String.format(format, args);
        throw new IllegalArgumentException(s);
    }
}
