/*
 * Turns the submodule dialog's answer into a ResolveSubmoduleOperation for the conflicted entry.
 */
package norterex;

class SubmoduleResolveTask extends OptionHandler2 {
    final SubmoduleResolveDialog dialog;
    final ActionContext3 context;
    final DetailedEntry conflictEntry;
    final ShellScope progress;
    final OperationName sessionName;

     SubmoduleResolveTask(SubmoduleResolveDialog dialog, ActionContext3 context, DetailedEntry conflictEntry, ShellScope progress, OperationName sessionName) {
        this.dialog = dialog;
        this.context = context;
        this.conflictEntry = conflictEntry;
        this.progress = progress;
        this.sessionName = sessionName;
    }

    @Override
    protected void resetCache() {
        // A null stage skips the checkout. Either way the path is staged, and no overwrite
        // question is asked.
        ConflictStage targetStage = this.dialog.isCheckoutTheirs() ? ConflictStage.THEIRS : null;
        this.context.getCommandContext().submit(new ResolveSubmoduleOperation(this.conflictEntry.getTarget(), targetStage, true, false, this.progress), this.sessionName);
    }
}
