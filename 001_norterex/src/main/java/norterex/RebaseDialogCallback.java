package norterex;

/**
 * Finish handler of the rebase dialog: once confirmed, the rebase onto the chosen commit is
 * submitted as an operation.
 */
class RebaseDialogCallback extends OptionHandler2 {
    final RebaseStartTask owner;
    final RebaseDialog dialog;
    final CommandContext context;

    RebaseDialogCallback(RebaseStartTask owner, RebaseDialog dialog, CommandContext context) {
        this.owner = owner;
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    protected void resetCache() {
        this.context.registerCommand(this.dialog.createRebaseAction(), new OperationName(RebaseStrings.getRebaseTitle()));
    }
}
