/*
 * When the replace dialog opened by CommitController.confirmAndCommit calls resetCache, the
 * dialog's checkbox is saved as the flag that skips the dialog next time. The new text is then set
 * and saved through setMessageAndSave with the given toggle value.
 */
package norterex;

class ReplaceWarningAction extends OptionHandler2 {
    final OptionStore dialog;
    final OptionDialog warning;
    final String message;
    final boolean replace;
    final CommitController owner;

    ReplaceWarningAction(CommitController owner, OptionStore options, OptionDialog warning, String message, boolean replace) {
        this.owner = owner;
        this.dialog = options;
        this.warning = warning;
        this.message = message;
        this.replace = replace;
    }

    @Override
    protected void resetCache() {
        this.dialog.setFlag("commit.std.replaceWarning", this.warning.isCheckBoxChecked());
        this.owner.setMessageAndSave(this.message, this.replace);
    }

}
