/*
 * Job that, when resetCache is called, parses the URL chosen in its SubmoduleInitGitDialog and
 * runs a SubmoduleInitWithUrlOperation for the one submodule. The dialog's recursive choice is
 * passed along, and the command runs under the operation name handed in as lock.
 */
package norterex;

class SubmoduleInitGitJob extends OptionHandler2 {
    final SubmoduleInitGitDialog dialog;
    final ActionContext2 context;
    final TreeProvider submodule;
    final ActionOptions listener;
    final MenuItemNamer settings;
    final OperationName lock;

    SubmoduleInitGitJob(SubmoduleInitGitDialog dialog, ActionContext2 context, TreeProvider submodule, ActionOptions listener, MenuItemNamer settings, OperationName lock) {
        this.dialog = dialog;
        this.context = context;
        this.submodule = submodule;
        this.listener = listener;
        this.settings = settings;
        this.lock = lock;
    }

    @Override
    protected void resetCache() {
        // Both values come from the dialog, so this must run after saveState has stored them.
        ResourceUri url = ResourceUri.parse(this.dialog.getResolvedUrl());
        boolean recursive = this.dialog.isRecursive();
        this.context.getCommandContext().execute(new SubmoduleInitWithUrlOperation(this.submodule, url, recursive, this.context, this.listener, this.settings), this.lock);
    }
}
