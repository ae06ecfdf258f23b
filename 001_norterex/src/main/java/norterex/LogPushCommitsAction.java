/*
 * Pushes commits up to the selection in the log window through a PushUpToHandler. doAccept enables
 * the action only when the repository found for the selection has a branch and the handler accepts
 * the selection's sort order. execute passes that same sort order to pushUpTo.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class LogPushCommitsAction extends BaseFileAction<LogWindowSelection> {
    private final PushUpToHandler handler;

    public LogPushCommitsAction(@NotNull NetProvider branchService, @NotNull LogWindowSelection commitSelectionService, @NotNull ActionContext3 contextProvider, @NotNull ActionOptions progressFactory) {
        super(commitSelectionService);
        if (branchService == null) {
            throwNullArgument(0);
        }

        if (commitSelectionService == null) {
            throwNullArgument(1);
        }

        if (contextProvider == null) {
            throwNullArgument(2);
        }

        if (progressFactory == null) {
            throwNullArgument(3);
        }

        // handler is assigned before refreshState is called here; doAccept dereferences it.
        this.handler = new PushUpToHandler(branchService, contextProvider, progressFactory);
        this.refreshState();
    }

    @Override
    protected boolean doAccept(@NotNull LogWindowSelection target) {
        if (target == null) {
            throwNullArgument(4);
        }

        if (!RepositoryActionBase.hasBranch(target.findRepository(true))) {
            return false;
        } else {
            return this.handler.isApplicable(target.getSortOrder());
        }
    }

    @Override
    protected void execute(@NotNull LogWindowSelection target) {
        if (target == null) {
            throwNullArgument(5);
        }

        this.handler.pushUpTo(target.getSortOrder());
    }

    // Reports a violated @NotNull contract.
    private static void throwNullArgument(int i) {
        // Codes 4 and 5 come from doAccept and execute and, like 0, name the first parameter.
        String format = "Argument %s for @NotNull parameter must not be null";
        Object[] args = new Object[1];
        switch (i) {
            case 1:
                args[0] = "1";
                break;
            case 2:
                args[0] = "2";
                break;
            case 3:
                args[0] = "3";
                break;
            default:
                args[0] = "0";
        }

        String s = String.format(format, args);
        throw new IllegalArgumentException(s);
    }
}
