/*
 * Master-password dialog that validates against the store. An IOException or
 * GeneralSecurityException during the check counts as a wrong password, so a store that cannot be
 * read shows up as a rejected entry.
 */
package norterex;

import java.io.IOException;
import java.security.GeneralSecurityException;

import org.jetbrains.annotations.NotNull;

class PasswordVerifier extends EnterMasterPasswordDialog {

    final PasswordStoreFile store;

    PasswordVerifier(PasswordPrompts passwordPrompts, String storePath, ShellScope scope, PasswordStoreFile passwordStore2) {
        super(storePath, scope);
        this.store = passwordStore2;
    }

    @Override
    protected boolean validatePassword(@NotNull String password) {
        try {
            return store.checkPassword(password);
        } catch (IOException | GeneralSecurityException ex) {
            return false;
        }
    }

}
