/*
 * Job that, when resetCache is called, reads the recursive choice from its SubmoduleInitAllDialog
 * and runs a SubmoduleInitAction for the whole repository under the initialize-submodule operation
 * name.
 */
package norterex;

class SubmoduleInitAllJob extends OptionHandler2 {
    final SubmoduleInitAllDialog dialog;
    final ActionContext2 context;
    final RepositoryInfo submodule;
    final ActionOptions listener;
    final MenuItemNamer settings;

    SubmoduleInitAllJob(SubmoduleInitAllDialog dialog, ActionContext2 context, RepositoryInfo submodule, ActionOptions listener, MenuItemNamer settings) {
        this.dialog = dialog;
        this.context = context;
        this.submodule = submodule;
        this.listener = listener;
        this.settings = settings;
    }

    @Override
    protected void resetCache() {
        // Read at call time, so this must run after the dialog's hasChildShells has stored the
        // checkbox value; before that it is false.
        boolean recursive = this.dialog.isRecursive();
        OperationName name = new OperationName(SubmoduleTexts.initializeSubmoduleTitle());
        this.context.getCommandContext().execute(new SubmoduleInitAction(this.submodule, recursive, this.context, this.listener, this.settings), name);
    }
}
