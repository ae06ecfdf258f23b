package norterex;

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
}
