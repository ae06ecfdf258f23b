/*
 * Confirmation handler for RevertDialog: on confirm it reads the selected commit and the
 * commit-after-revert choice from the dialog, then registers a RevertOperation for that single
 * commit.
 */
package norterex;

import java.util.Collections;

class RevertResumeConfirm extends OptionHandler2 {
    final RevertDialog revertOp;
    final ScopedRepo repo;
    final RevertHandler owner;

    RevertResumeConfirm(RevertHandler owner, RevertDialog revertOp, ScopedRepo repo) {
        this.owner = owner;
        this.revertOp = revertOp;
        this.repo = repo;
    }

    @Override
    protected void resetCache() {
        // Read at confirmation time, so the values reflect the user's final choice in the dialog.
        final Sha1Digest commit = revertOp.getSelectedCommit();
        final RevertOperation operation = new RevertOperation(
                repo,
                Collections.singletonList(commit),
                revertOp.isCommitAfterRevert(),
                owner.context,
                owner.options,
                owner.options.getChangeCallback(),
                owner.options.getActionType()
        );
        owner.context.getCommandContext().registerCommand(operation, new OperationName("Revert"));
    }
}
