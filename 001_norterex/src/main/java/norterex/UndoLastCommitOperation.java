/*
 * Adds a pre-check to the undo-last-commit command. Unless UndoLastCommitOption is true,
 * createConfirmDialog first calls ensureCleanStrict. A GitException from that check is turned into
 * an error-dialog task instead of the confirmation. The class also reports a mode through
 * ModeProvider.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

import org.jetbrains.annotations.Nullable;

final class UndoLastCommitOperation extends UndoLastCommitCommand implements ModeProvider {
    private static final BooleanProperty option = new UndoLastCommitOption();
    /**
     * Stays null until the check's callback sets it to wt, and getMode returns it unchanged.
     */
    private ViewSection head;

    public UndoLastCommitOperation(
            RepositoryInfo repo,
            CommandContext callback,
            ActionOptions controller) {

        super(repo, callback, controller, GitFlowState.BRANCH_FILTER);
    }

    @Nullable
    @Override
    public ViewSection getMode() {
        return head;
    }

    @Override
    protected EdtTask createConfirmDialog(
            RepositoryClient env,
            Repository6 options,
            Sha1Digest commit,
            Boolean amend) throws GitException {

        if (!option.getValueSynchronized()) {
            try {
                // The callback ignores its mode argument and always records wt.
                ModeProvider.ensureCleanStrict("undoing the last commit", env, mode -> head = ViewSection.wt);
            } catch (GitException e) {
                // Caught so the caller still gets a task, one that shows the error. The base
                // confirmation is not built in this case.
                return handle -> CommandErrors.buildErrorDialog(e, "Command Failed", false, handle).show(OptionHandler.NO_OP);
            }
        }

        return super.createConfirmDialog(env, options, commit, amend);
    }
}
