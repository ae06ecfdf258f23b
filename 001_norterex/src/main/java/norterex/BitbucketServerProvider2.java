/*
 * Plugs Bitbucket Server into the hosting-provider framework under the name "stash", supplying its
 * settings editor, stored settings, a repository-listing authenticator and a resolver for a
 * repository's fork parent. Each network path builds a site configuration from the account
 * settings and the license settings, a DefaultUrlOpener from the proxy settings and the caller's
 * monitor, and a BitbucketServerClient sharing the fingerprint store. Interface methods that take
 * general types cast to the Stash-specific types and delegate, so a caller passing another
 * provider's objects gets a ClassCastException.
 */
package norterex;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.Executor;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.norterex.Icons;

public final class BitbucketServerProvider2 implements HostingProvider {

    /**
     * Proxy settings given to every DefaultUrlOpener this provider creates.
     */
    private final ProxySettings context;

    /**
     * Passed with each account's settings to SiteConfigurations.createConfiguration; also read by
     * BitbucketServerAuthenticator.
     */
    final HasLicenseType settings;

    /**
     * Shared by every BitbucketServerClient built here and by the authenticator.
     */
    final FingerprintStore store;

    /**
     * The only way to build an instance, as the constructor is private.
     */
    public static BitbucketServerProvider2 create(@NotNull ProxySettings context, @NotNull HasLicenseType settings, @NotNull FingerprintStore store) {
        return new BitbucketServerProvider2(context, settings, store);
    }

    private BitbucketServerProvider2(@NotNull ProxySettings context, @NotNull HasLicenseType settings, @NotNull FingerprintStore store) {
        this.context = context;
        this.settings = settings;
        this.store = store;
    }

    @Override
    @NotNull
    public String getName() {
        return "stash";
    }

    @Override
    @NotNull
    public String getLabel(boolean shortPrompt) {
        return shortPrompt ? "Bitbucket Server" : "Bitbucket Server (Atlassian Stash)";
    }

    @NotNull
    public String getTitle(@NotNull StashSettings settings) {
        return "Bitbucket Server";
    }

    @Override
    @Nullable
    public Image getIcon() {
        return Icons.getSmallBitbucketRefreshImage();
    }

    @Override
    @NotNull
    public HostingAccountEditor createTask(@Nullable ProviderEditContext context, @NotNull Collection others, @NotNull Executor executor, @NotNull ShellScope monitor) {
        return new BitbucketServerSettings(context, monitor);
    }

    @Override
    @NotNull
    public ParentUrlResolver createEditorPanel(@NotNull final PasswordStore environment, @NotNull final ProviderStore settings, @NotNull final HostingProviders providers) {
        return this.createFetcher(environment, (StashSettingsType) settings, providers);
    }

    @Nullable
    public UpstreamRemotePanel createNode(@NotNull StashSettingsType settings, @NotNull PasswordStore environment, @NotNull HostingProviders providers) {
        // Without a root URL there is no server to ask, so no panel is offered.
        if (settings.getRootUrl() == null) {
            return null;
        }

        ParentUrlResolver fetcher = this.createFetcher(environment, settings, providers);
        return new UpstreamRemotePanel(settings, fetcher);
    }

    public void applyTo(@NotNull StashSettingsType settings, @NotNull ValueSink repository) {
        repository.getLogger(settings.getAccount());
    }

    /**
     * Checks the account by listing the user's repositories and discarding them; a failed login or
     * connection surfaces as an exception.
     */
    public void synchronize(@NotNull StashSettings settings, @NotNull TextSink output, @NotNull ShellScope monitor) throws IOException, GitException {
        DisplayManager.checkNotSwtThread();
        String password = Assertions.requireNotNull(settings.randomId());
        BitbucketServerConfig site = SiteConfigurations.createConfiguration(settings, this.settings);
        DefaultUrlOpener connector = new DefaultUrlOpener(this.context, monitor);
        BitbucketServerClient client = new BitbucketServerClient(site, Assertions.requireNotNull(settings.getAccount()), password, connector, this.store, monitor);
        (new ProjectClient(client)).listUserRepositories();
    }

    @Override
    @NotNull
    public HostingProviderAuthenticator createPanel(@NotNull ShellScope monitor) {
        // Each authenticator gets its own opener bound to the monitor passed in.
        DefaultUrlOpener connector = new DefaultUrlOpener(this.context, monitor);
        return new BitbucketServerAuthenticator(this, connector, monitor);
    }

    @Override
    @NotNull
    public StashSettings createConfiguration(@NotNull Object serializator, @NotNull UUID id, @NotNull TokenStore wallet) {
        return new StashSettings(serializator, id, wallet);
    }

    @Override
    @NotNull
    public ProviderStore findConfiguration(@NotNull UUID uuid, @NotNull PasswordStore environment) {
        // No preferences node is given, unlike loadConfiguration, so these settings start from the
        // id alone.
        return new StashSettingsType(uuid, (PrefsNode) null, environment);
    }

    @Override
    @NotNull
    public ProviderStore loadConfiguration(@NotNull PrefsNode preferences, @NotNull PasswordStore environment) {
        UUID uuid = ProviderStore.getOrCreateUuid(preferences);
        return new StashSettingsType(uuid, preferences, environment);
    }

    public boolean sameKey(@NotNull StashAccountInfo o1, @NotNull StashAccountInfo o2) {
        // Two accounts match when both account name and root URL are equal; Objects.equals counts
        // two nulls as equal.
        return Objects.equals(o1.getAccount(), o2.getAccount()) && Objects.equals(o1.getRootUrl(), o2.getRootUrl());
    }

    @Override
    public boolean supports(@NotNull ResourceUri uri) {
        // Returns false for every URI, so this provider never claims a URL by itself.
        return false;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @NotNull
    public ParentUrlResolver createFetcher(@NotNull PasswordStore env, @NotNull StashSettingsType settings, @NotNull HostingProviders providers) {
        // Runs on each lookup and reloads the settings then, passing a password prompt tied to
        // that lookup's monitor.
        ParentUrlResolver fetcher = (url, monitor) -> {
            StashSettings ss = (StashSettings) settings.loadProvider(env, PasswordPrompts.create(monitor));

            // The second flag of ParentUrlResult is false when no server request could be made and
            // true once the server was asked.
            if (ss == null) {
                return new ParentUrlResult(null, false);
            }

            // The URL is matched against this single account only.
            BitbucketServerRepositoryId repositoryId = SiteConfigurations.findRepositoryId(url, Collections.singleton(ss.asAccountInfo()), false);
            String account = ss.getAccount();
            ResourceUri site = ss.getRootUrl();
            String password = ss.randomId();

            // All four values are needed to build the client; if any is missing the lookup ends
            // without a request.
            if (repositoryId != null && account != null && site != null && password != null) {
                BitbucketServerConfig config = SiteConfigurations.createConfiguration(ss, this.settings);
                DefaultUrlOpener connector = new DefaultUrlOpener(this.context, monitor);
                BitbucketServerClient client = new BitbucketServerClient(config, account, password, connector, this.store, monitor);
                BitBucketPullRequestService service = new BitBucketPullRequestService(repositoryId, client);
                // First request: fetch the repository to learn its parent, if any.
                BitbucketServerRepositoryId parent = service.fetchRepository().getParent();
                if (parent == null) {
                    // Not a fork: the server was asked, but there is no parent URL.
                    return new ParentUrlResult(null, true);
                } else {
                    BitBucketPullRequestService parentService = new BitBucketPullRequestService(parent, client);
                    // Second request: fetch the parent itself to return its repository value.
                    return new ParentUrlResult(parentService.fetchRepository().getRepository(), true);
                }
            } else {
                return new ParentUrlResult(null, false);
            }
        };
        return fetcher;
    }

    @Override
    @NotNull
    public String getConfigLabel(@NotNull CachedProvider account) {
        // getTitle ignores its argument, so every account gets the same label.
        return this.getTitle((StashSettings) account);
    }

    @Override
    public boolean hasSameParameters(@NotNull ProviderInfo o1, @NotNull ProviderInfo o2) {
        return this.sameKey((StashAccountInfo) o1, (StashAccountInfo) o2);
    }

    @Override
    public void applyTo(@NotNull ProviderStore settings, @NotNull ValueSink repository) {
        this.applyTo((StashSettingsType) settings, repository);
    }

    @Override
    public void writeConfiguration(@NotNull CachedProvider site, @NotNull TextSink output, @NotNull ShellScope monitor) throws IOException, GitException {
        // Delegates to synchronize, so writing the configuration means a live check against the
        // server.
        this.synchronize((StashSettings) site, output, monitor);
    }

    @Nullable
    @Override
    public UpstreamRemotePanel createContextAction(@NotNull ProviderStore settings, @NotNull PasswordStore environment, @NotNull HostingProviders providers) {
        return this.createNode((StashSettingsType) settings, environment, providers);
    }
}
