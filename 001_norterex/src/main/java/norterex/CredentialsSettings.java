package norterex;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Account of a provider that signs in with user name and password, plus an account domain where
 * the provider has one; the password goes through the cached setting store.
 */
public final class CredentialsSettings extends CachedProvider implements HostingProviderBase.Credentials {
    @Nullable
    private String domain;
    @Nullable
    private String userName;

    public CredentialsSettings(@NotNull Object owner, @NotNull UUID id, @NotNull String name, @NotNull TokenStore tokenStore) {
        super(owner, id, name, tokenStore);
    }

    @Override
    public boolean isSupported() {
        // Usable only with both a user name and a stored password; the domain is optional.
        return userName != null && getPassword() != null;
    }

    @Override
    @Nullable
    public String getDomain() {
        return domain;
    }

    public void setDomain(@Nullable String domain) {
        this.domain = domain;
    }

    @Override
    @Nullable
    public String getUserName() {
        return userName;
    }

    public void setUserName(@Nullable String userName) {
        this.userName = userName;
    }

    @Nullable
    public String getPassword() {
        // Held in the cached setting store under "password", not in a field.
        return getCachedSetting("password");
    }

    public void setPassword(@Nullable String password) {
        // Same key as getPassword.
        putCachedSetting("password", password);
    }
}
