/*
 * Implements a "save file as" action for a revision in the history, refs, stashes and reflog
 * sections. It is enabled when the base checks pass and a graph node is selected, and it also
 * accepts a bare repository state. execute opens the save dialog for the selected change, using
 * the executor's command context, client factory and shell scope and the first editor of the UI
 * context. Its priority follows whether the settings allow editing.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RevisionSaveFileAsAction extends RefTypeAction {
    private final RevisionViewModel settings;

    public RevisionSaveFileAsAction(RevisionViewModel settings) {
        super(settings, ViewSection.history, ViewSection.refs, ViewSection.stashes, ViewSection.reflog);
        this.settings = settings;
    }

    @Override
    protected boolean canRun(@NotNull RepoContext context, @NotNull ActionContext actionContext) {
        if (context == null) {
            throwNullArgument(0);
        }

        if (actionContext == null) {
            throwNullArgument(1);
        }

        // A selected node is required on top of the base checks; the base call runs first and
        // short-circuits.
        return super.canRun(context, actionContext) && context.getGraphOptions().getSelectedNode() != null;
    }

    @Override
    protected void execute(@NotNull RepoContext context, @NotNull ActionContext actionContext) {
        if (context == null) {
            throwNullArgument(2);
        }

        if (actionContext == null) {
            throwNullArgument(3);
        }

        ChangeStatusInfo info = context.getGraphOptions().getSelectedChange();
        // A selected node does not imply a selected change, so a null change leaves execute doing
        // nothing.
        if (info != null) {
            SaveFileAsAction.openSaveFileAs(info, context.getRepository(), actionContext.getExecutor().getCommandContext(),
                    actionContext.getExecutor().getClientFactory(), actionContext.getUiContext().getEditorPair().getFirst(),
                    actionContext.getExecutor().getShellScope());
        }
    }

    @Override
    protected boolean isStateAllowed(@Nullable ValidityStatus state) {
        // Widens the base's allowed states by one, so a bare repository is accepted even when the
        // base rejects it.
        return super.isStateAllowed(state) || state == ValidityStatus.BARE;
    }

    @Override
    public int getPriority() {
        // Returns 1 when the settings allow editing, otherwise -1.
        return this.settings.canEdit() ? 1 : -1;
    }

    /**
     * Codes 1 and 3 (the second parameter of canRun and execute) report "1"; codes 0 and 2 report
     * "0".
     */
    private static void throwNullArgument(int p) {
        String format = "Argument %s for @NotNull parameter must not be null";
        Object[] formatArgs = new Object[]{"0"};
        switch (p) {
            case 1:
            case 3:
                formatArgs = new Object[]{"1"};
                break;
            default:
                break;
        }

        String message = String.format(format, formatArgs);
        IllegalArgumentException exception = new IllegalArgumentException(message);
        throw exception;
    }
}
