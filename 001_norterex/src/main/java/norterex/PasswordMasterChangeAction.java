/*
 * Menu action to change or reset the master password of a password store. execute opens
 * ChangeMasterPasswordDialog only when the store already holds data, and hands this action to the
 * dialog's callback. changePassword applies the entered values to the store and reports the
 * outcome in a dialog owned by parentWindow.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Action to change or reset the master password.
 */
public final class PasswordMasterChangeAction extends Action {

    /**
     * Shares its category with the other password-manager code.
     */
    private static final Logger2 LOG = Log.getLogger("sc.password.manager");

    private final PasswordStoreFile passwordStore;
    /**
     * Owner of every info and error dialog this action shows.
     */
    private final ShellScope parentWindow;

    /**
     * Constructor.
     *
     * @param passwordStore2 to save/retrieve password
     * @param shellScope owner of the shown dialogs
     */
    public PasswordMasterChangeAction(@NotNull PasswordStoreFile passwordStore2, @NotNull ShellScope shellScope) {
        super();
        this.passwordStore = passwordStore2;
        this.parentWindow = shellScope;
        setText(PasswordTexts.getChangeMasterPasswordLabel());
        setDescription(PasswordTexts.getChangeMasterPasswordHint());
    }

    @Override
    protected void execute() {
        // An empty store has no master password to change, so only an info message is shown.
        if (!passwordStore.hasData()) {
            MessageDialogs.showInfoLater("scPasswordMasterChangeNothingToDo", PasswordTexts.getChangeMasterPasswordTitle(), "Nothing to do.", "No password has been set yet.", false, parentWindow);
            return;
        }
        ChangeMasterPasswordDialog dialog = new ChangeMasterPasswordDialog(passwordStore, parentWindow);
        dialog.show(new ChangeMasterPasswordCallback(this, dialog));
    }

    /**
     * A null masterPassword stores oldPassword through setPassword; otherwise changePassword
     * receives both values. Any exception is logged and shown as an internal error with its
     * message as details, and no success message follows. On success, a non-blank oldPassword
     * reports a change. Otherwise a non-blank masterPassword reports a reset to plain-text
     * storage. If both are blank, nothing is shown.
     */
    void changePassword(@Nullable String masterPassword, String oldPassword) {
        try {
            if (masterPassword == null) {
                passwordStore.setPassword(oldPassword);
            } else {
                passwordStore.changePassword(masterPassword, oldPassword);
            }
        } catch (Exception ex) {
            LOG.error("error changing the master password", ex);
            String str = ex.getMessage();
            MessageDialogs.showErrorLater("scPasswordMasterChangeInternalError", PasswordTexts.getChangeMasterPasswordTitle(), "An internal error occurred.", str != null ? "Details: " + str : null, false, parentWindow, new ComponentKind[0]);
            return;
        }
        if (StringUtils.trimToNull(oldPassword) != null) {
            MessageDialogs.showInfoLater("scPasswordMasterChangeSuccessfulChange", PasswordTexts.getChangeMasterPasswordTitle(), "The master password has been changed.", "Be sure to remember it, otherwise you won't be able to access your stored passwords anymore.", false, this.parentWindow);
        } else if (StringUtils.trimToNull(masterPassword) != null) {
            MessageDialogs.showInfoLater("scPasswordMasterChangeSuccessfulReset", PasswordTexts.getChangeMasterPasswordTitle(), "The master password has been reset.", "Passwords will be stored in plain text now.", false, this.parentWindow);
        }
    }

}
