package norterex;

import java.io.IOException;
import java.security.GeneralSecurityException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates, saves and reloads credential entries under preference keys.
 */
public interface PasswordStore extends IndexedTokenStoreProvider, SecretLoader {
    CredentialHolder getEntry();

    boolean isValid(@Nullable PasswordService service);

    void storeEntry(@NotNull PrefsNode settings, @NotNull String key, @Nullable CredentialHolder entry);

    @Nullable
    CredentialHolder loadEntry(@NotNull PrefsNode settings, @NotNull String key);

    void setEntry(@NotNull CredentialHolder entry);

    /**
     * Whether a master password protects the stored data.
     */
    boolean hasPassword() throws IOException, GeneralSecurityException;

    /**
     * Runs the task once the store is unlocked, asking for the master password in the scope where
     * needed; if unlocking is cancelled the task does not run.
     */
    default void runUnlocked(@NotNull Runnable task, @NotNull ShellScope scope) {
        getStoreAsync(PasswordPrompts.create(scope), tokenStore -> {
            if (tokenStore != null) {
                task.run();
            }
        });
    }
}
