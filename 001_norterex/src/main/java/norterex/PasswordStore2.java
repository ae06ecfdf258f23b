package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.security.GeneralSecurityException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The file holding stored passwords and passphrases, encrypted with the master password once one
 * is set.
 */
public interface PasswordStore2 {
    @NotNull
    Path getFile();

    /**
     * Whether any password or passphrase has been stored yet.
     */
    boolean hasData();

    /**
     * Whether a master password protects the stored data.
     */
    boolean hasPassword() throws IOException, GeneralSecurityException;

    /**
     * Whether the password opens the stored data.
     */
    boolean checkPassword(@NotNull String password) throws IOException, GeneralSecurityException;

    /**
     * Fails if no cipher can be built from the password, e.g. an empty one where that is not
     * supported.
     */
    void checkCipher(@NotNull String password) throws GeneralSecurityException;

    /**
     * Sets a new master password, dropping all data stored under the old one.
     */
    void setPassword(@NotNull String password) throws IOException, GeneralSecurityException;

    /**
     * Re-encrypts the stored data from the current master password to the new one.
     */
    void changePassword(@NotNull String currentPassword, @NotNull String newPassword) throws IOException, GeneralSecurityException;

    /**
     * The passphrase stored under the id, or null if there is none.
     */
    @Nullable
    CredentialHolder findPhrase(int id);
}
