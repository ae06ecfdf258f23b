package norterex;

import java.io.IOException;
import java.util.Collection;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.Executor;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provider whose accounts sign in with user name and password, plus an account domain where the
 * definition has a domain prompt; subclasses supply the client that lists the repositories.
 */
public abstract class HostingProviderBase implements HostingProvider {

    /**
     * What an account and its stored configuration both tell about the account.
     */
    interface Credentials extends ProviderInfo {
        @Nullable
        String getDomain();

        @Nullable
        String getUserName();
    }

    private final String name;
    private final String displayName;
    private final ProviderDefinition definition;

    protected HostingProviderBase(@NotNull String name, @NotNull String displayName, @Nullable String iconType, @NotNull ProviderDefinition definition) {
        this.name = name;
        this.displayName = displayName;
        this.definition = definition;
    }

    @Override
    @NotNull
    public String getName() {
        return name;
    }

    @Override
    @NotNull
    public String getLabel(boolean plural) {
        // The same label is used for singular and plural.
        return displayName;
    }

    @Override
    @NotNull
    public String getConfigLabel(@NotNull CachedProvider provider) {
        return displayName;
    }

    @Override
    @NotNull
    public HostingAccountEditor createTask(@Nullable ProviderEditContext context, @NotNull Collection configurations, @NotNull Executor executor, @NotNull ShellScope scope) {
        // The editor gets the context and the provider definition, which may include a domain
        // prompt.
        return new CredentialsEditor(context, definition);
    }

    /**
     * Always null: these providers offer nothing to set up after cloning.
     */
    @Override
    @Nullable
    public HostingProviderSetup createContextAction(@NotNull ProviderStore store, @NotNull PasswordStore context, @NotNull HostingProviders providers) {
        return null;
    }

    /**
     * Checks the account by listing its repositories; does network calls, so it must not run on
     * the SWT thread.
     */
    @Override
    public void writeConfiguration(@NotNull CachedProvider provider, @NotNull TextSink sink, @NotNull ShellScope scope) throws IOException, GitException {
        // The thread check comes first, so a call on the SWT thread throws before any network
        // traffic starts.
        DisplayManager.checkNotSwtThread();
        createPanel(scope).authorize(provider);
    }

    @Override
    public void applyTo(@NotNull ProviderStore store, @NotNull ValueSink sink) {
        // The store must implement Credentials; only the user name, which may be null, goes to the
        // sink.
        sink.getLogger(((Credentials) store).getUserName());
    }

    @Override
    @NotNull
    public CachedProvider createConfiguration(@NotNull Object owner, @NotNull UUID id, @NotNull TokenStore tokenStore) {
        return new CredentialsSettings(owner, id, name, tokenStore);
    }

    @Override
    @NotNull
    public ProviderStore findConfiguration(@NotNull UUID id, @NotNull PasswordStore context) {
        // A store found by id alone has no preferences node behind it.
        return new CredentialsStore(id, null, context, name);
    }

    @Override
    @NotNull
    public ProviderStore loadConfiguration(@NotNull PrefsNode node, @NotNull PasswordStore context) {
        // The id is read from the node, or created if the node has none.
        return new CredentialsStore(ProviderStore.getOrCreateUuid(node), node, context, name);
    }

    /**
     * Accounts match on the same domain and the same user name; two nulls count as equal.
     */
    @Override
    public boolean hasSameParameters(@NotNull ProviderInfo first, @NotNull ProviderInfo second) {
        // Both infos must implement Credentials; anything else throws ClassCastException here.
        Credentials a = (Credentials) first;
        Credentials b = (Credentials) second;
        return Objects.equals(a.getDomain(), b.getDomain()) && Objects.equals(a.getUserName(), b.getUserName());
    }

    /**
     * Repositories live under the provider's host suffix, e.g. "acme.unfuddle.com"; a provider
     * without a domain prompt handles no URL.
     */
    @Override
    public boolean supports(@NotNull ResourceUri uri) {
        String host = uri.getHost(true);
        String domain = definition.getDomainPrompt();
        // The leading dot requires a subdomain, so a host equal to the domain prompt does not
        // match while a host one label longer does.
        return host != null && domain != null && host.endsWith("." + domain);
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    /**
     * Null: these providers bring no icon of their own; every one passes a null icon type.
     */
    @Override
    @Nullable
    public Image getIcon() {
        return null;
    }

    /**
     * Stores domain and user name in the preferences; the password goes to the password store.
     */
    private static final class CredentialsStore extends ProviderStore implements Credentials {
        private final String name;

        CredentialsStore(@NotNull UUID id, @Nullable PrefsNode prefs, @NotNull PasswordStore passwordStore, @NotNull String name) {
            super(id, prefs, passwordStore);
            this.name = name;
            // Must match the key CredentialsSettings reads the password under.
            setStringSetting("password", "password");
        }

        @Override
        @NotNull
        public String getName() {
            return name;
        }

        @Override
        @Nullable
        public String getDomain() {
            // The "domain" key must stay the same in this getter, in writeProvider and in
            // persistProvider.
            return applyToProvider(prefs -> prefs.getString("domain", null), CredentialsSettings::getDomain);
        }

        @Override
        @Nullable
        public String getUserName() {
            return applyToProvider(prefs -> prefs.getString("userName", null), CredentialsSettings::getUserName);
        }

        @Override
        @NotNull
        protected CachedProvider createProvider(@NotNull Object owner, @NotNull UUID id, @NotNull TokenStore tokenStore) {
            // This builds the same settings type as createConfiguration, so the casts in the
            // methods below hold.
            return new CredentialsSettings(owner, id, name, tokenStore);
        }

        @Override
        protected void writeProvider(@NotNull CachedProvider provider, @NotNull PrefsNode prefs) {
            CredentialsSettings settings = (CredentialsSettings) provider;
            // This reads the preferences into the cached settings; persistProvider does the
            // reverse with the same keys.
            settings.setDomain(prefs.getString("domain", null));
            settings.setUserName(prefs.getString("userName", null));
        }

        @Override
        protected void persistProvider(@NotNull PrefsNode prefs, @NotNull CachedProvider provider) {
            CredentialsSettings settings = (CredentialsSettings) provider;
            ConfigUtils.putString("domain", settings.getDomain(), prefs);
            ConfigUtils.putString("userName", settings.getUserName(), prefs);
        }

        @Override
        protected void replaceProvider(@NotNull CachedProvider target, @NotNull CachedProvider source) {
            CredentialsSettings targetSettings = (CredentialsSettings) target;
            CredentialsSettings sourceSettings = (CredentialsSettings) source;
            // Only domain and user name are copied; the password is not part of the settings.
            targetSettings.setDomain(sourceSettings.getDomain());
            targetSettings.setUserName(sourceSettings.getUserName());
        }
    }
}
