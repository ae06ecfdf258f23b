package norterex;

/**
 * Button of the revert dialog; pressing it takes the selected commit and closes the dialog,
 * committing the revert or not.
 */
class RevertDialogAction extends Action {
    final RevertDialog dialog;
    final boolean commitAfterRevert;

    RevertDialogAction(RevertDialog dialog, String label, boolean commitAfterRevert) {
        super(label);
        this.dialog = dialog;
        this.commitAfterRevert = commitAfterRevert;
    }

    /**
     * Whether the button needs a selected commit to be enabled.
     */
    protected boolean isIdRequired() {
        // Subclasses return false for buttons that work without a selected commit.
        return true;
    }

    @Override
    protected boolean isEnabled() {
        // Disabled unless exactly one commit is selected, for buttons that need one.
        return super.isEnabled() && (!isIdRequired() || dialog.getChooserModel().getSingleSelection() != null);
    }

    @Override
    protected void execute() {
        // Passes on whether the revert is committed afterwards.
        dialog.updateSelection(commitAfterRevert);
    }
}
