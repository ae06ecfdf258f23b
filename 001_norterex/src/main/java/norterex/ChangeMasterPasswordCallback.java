package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Applies the passwords entered in the change-master-password dialog once it is confirmed.
 */
final class ChangeMasterPasswordCallback extends OptionHandler2 {
    private final PasswordMasterChangeAction action;
    private final ChangeMasterPasswordDialog dialog;

    ChangeMasterPasswordCallback(@NotNull PasswordMasterChangeAction action, @NotNull ChangeMasterPasswordDialog dialog) {
        this.action = action;
        this.dialog = dialog;
    }

    /**
     * Called when the dialog was confirmed: the current password (null for "set new") and the new
     * one go to the action.
     */
    @Override
    protected void resetCache() {
        // Both passwords are read from the dialog only at confirmation time, so they are the final
        // entries and not those present when the callback was built.
        action.changePassword(dialog.getCurrentPassword(), dialog.getNewPassword());
    }
}
