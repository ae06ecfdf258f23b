/*
 * Dialog-based PasswordService. startCheck shows a master-password entry dialog that validates
 * against the store, and startStore shows a dialog that creates one. Both report through the given
 * StreamingCallback from their dialog handlers and must be called on the SWT thread.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provides password-related prompts
 * to configure or enter the master password.
 */
public final class PasswordPrompts implements PasswordService {

    /**
     * Shared by all instances and passed to every check dialog. It stays null until setStorePath
     * is called.
     */
    private static String storePath;
    private static String masterKey;
    private final ShellScope owner;

    public static void setStorePath(@NotNull String passwordMasterStorePath) {
        storePath = passwordMasterStorePath;
    }

    /**
     * A null owner yields NO_OP, whose calls complete at once without prompting.
     */
    public static PasswordService of(@Nullable ShellScope owner) {
        return owner != null ? create(owner) : NO_OP;
    }

    @NotNull
    public static PasswordPrompts create(@NotNull ShellScope shellScope) {
        return new PasswordPrompts(shellScope);
    }

    private PasswordPrompts(@NotNull ShellScope owner) {
        this.owner = owner;
    }

    public void startCheck(PasswordStoreFile passwordStore2, StreamingCallback callback) {
        DisplayManager.checkSwtThread();
        EnterMasterPasswordDialog dialog = new PasswordVerifier(this, storePath, owner, passwordStore2);
        dialog.show(new PasswordVerifyCallback(this, callback, dialog));
    }

    public void startStore(PasswordStoreFile passwordStore2, StreamingCallback callback) {
        DisplayManager.checkSwtThread();
        CreateMasterPasswordDialog createMasterPasswordDialog = new CreateMasterPasswordDialog(masterKey, passwordStore2.getFile(), owner);
        createMasterPasswordDialog.show(new PasswordStoreCallback(this, callback, createMasterPasswordDialog));
    }

    /**
     * The error is shown later, owned by this prompt's shell.
     */
    public void showMessage(@Nullable String str, String msg, String value, String details) {
        MessageDialogs.showErrorLater(str, msg, value, details, true, owner, new ComponentKind[0]);
    }

}
