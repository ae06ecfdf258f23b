/*
 * Button action for CommitAllDialog. It reads the untracked checkbox, may store that choice as the
 * commit-all limit, and closes the dialog with a code that encodes the choice.
 */
package norterex;

class CommitAllAction
extends Action {
    final CommitAllDialog dialog;

    CommitAllAction(CommitAllDialog commitAllDialog, String string) {
        super(string);
        this.dialog = commitAllDialog;
    }

    @Override
    protected void execute() {
        boolean includeUntracked = this.dialog.includeUntracked.isChecked();
        if (this.dialog.dontShowAgain != null && this.dialog.dontShowAgain.getSelection()) {
            // A stored limit of 2 means untracked files are included and 1 means tracked only.
            // LogViewModel.confirmSelection skips this dialog for either value unless the state is
            // stale.
            this.dialog.view.commitMode.setCommitAllLimit(includeUntracked ? 2 : 1);
        }
        // The dialog closes with code 8 when untracked files are included and 4 otherwise.
        this.dialog.close(includeUntracked ? 8 : 4);
    }
}
