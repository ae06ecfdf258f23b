/*
 * Supplies Bitbucket as a hosting provider. It builds the account editor, a loader that lists
 * repositories, and a resolver that finds a repository's parent. Each network operation builds the
 * same chain fresh from an account entry: a server from BitbucketConfig, a session from
 * BitbucketClient.createSession, a BitbucketClient, and then an API wrapper on top. The proxy
 * settings and fingerprint store given at creation are the only state held here. They reach every
 * client built in this provider, and BitbucketLoader reads them through the package-private
 * fields. Several methods cast their arguments to the Bitbucket account types, so they throw
 * ClassCastException when given another provider's objects.
 */
package norterex;

import java.io.IOException;
import java.util.Collection;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.Executor;

import com.miratra.norterex.Icons;
import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BitbucketHosting implements HostingProvider {
    /**
     * Used only to log an IOException raised while fetching the parent repository's details in the
     * resolver.
     */
    private static final Logger2 LOG = Log.getLogger("norterex.bitbucket");

    /**
     * Package-private so BitbucketLoader can build its clients with the same proxy settings and
     * fingerprint store as this provider.
     */
    final ProxySettings proxySettings;
    final FingerprintStore fingerprintStore;

    public static @NotNull BitbucketHosting create(final @NotNull ProxySettings proxySettings,
                                                   final @NotNull FingerprintStore fingerprintStore) {
        return new BitbucketHosting(proxySettings, fingerprintStore);
    }

    private BitbucketHosting(final @NotNull ProxySettings proxySettings,
                             final @NotNull FingerprintStore fingerprintStore) {
        this.proxySettings = proxySettings;
        this.fingerprintStore = fingerprintStore;
    }

    @Override
    public @NotNull String getName() {
        return "bitbucket";
    }

    @Override
    public @NotNull String getLabel(final boolean plural) {
        return "Bitbucket";
    }

    public @NotNull String getConfigLabel(final @NotNull CachedProvider configuration) {
        return "Bitbucket";
    }

    @Override
    public @NotNull HostingAccountEditor createTask(@Nullable ProviderEditContext taskContext,
                                          final @NotNull Collection onlyConfigurations,
                                          final @NotNull Executor executor,
                                          final @NotNull ShellScope shellScope) {
        return new BitbucketSettingsPanel(taskContext, proxySettings, executor, fingerprintStore, shellScope);
    }

    public @NotNull HostingProviderSetup createContextAction(final @NotNull ProviderStore configurations,
                                                        final @NotNull PasswordStore source,
                                                        final @NotNull HostingProviders providers) {
        // createEditorPanel takes the password store first and the provider store second, which is
        // the reverse of this method's parameter order.
        final ParentUrlResolver authenticator = createEditorPanel(source, configurations, providers);
        return new UpstreamRemotePanel(configurations, authenticator);
    }

    public void writeConfiguration(final @NotNull CachedProvider provider,
                            final @NotNull TextSink status,
                            final @NotNull ShellScope shellScope) throws IOException {
        final BitbucketAccountEntry configuration = (BitbucketAccountEntry) provider;
        // The calls below go over the network, so the caller must not be on the SWT thread;
        // checkNotSwtThread is called to check this first.
        DisplayManager.checkNotSwtThread();

        UrlOpener urlOpener = new DefaultUrlOpener(proxySettings, shellScope);

        final BitbucketServer server = BitbucketConfig.createRemote(configuration);
        // No session callback is given here. The resolver in createEditorPanel passes one that
        // calls updateProvider.
        final BitbucketSession session = BitbucketClient.createSession(configuration, fingerprintStore, urlOpener, shellScope, null);
        final BitbucketClient client = new BitbucketClient(server, session, urlOpener, fingerprintStore,shellScope, null);
        final BitbucketCloudApi restApi = new BitbucketCloudApi(client);

        final NullablePair<String, String> user = restApi.getUser();
        // Both halves of the pair are stored as returned, first as the account name and second as
        // the account id, with no null check.
        configuration.setAccount(user.first);
        configuration.setAccountId(user.second);

        restApi.getRepositories(configuration);
    }

    @Override
    public @NotNull HostingProviderAuthenticator createPanel(final @NotNull ShellScope shellScope) {
        return new BitbucketLoader(this, shellScope);
    }

    @Override
    public @NotNull ParentUrlResolver createEditorPanel(final @NotNull PasswordStore source,
                                                          final @NotNull ProviderStore store,
                                                          final @NotNull HostingProviders utils) {
        final BitbucketAccountManager providers = (BitbucketAccountManager) store;
        final ParentUrlResolver resolver = (repositoryUrl, shellScope) -> {
            // Password prompts built from the call's shell scope are passed to the load. A null
            // account ends the lookup before any network call.
            BitbucketAccountEntry configuration = (BitbucketAccountEntry) providers.loadProvider(source, PasswordPrompts.create(shellScope));
            if (configuration == null) {
                return new ParentUrlResult(null, false);
            }

            BitbucketRepositoryId url = BitbucketConfig.findRepository(repositoryUrl, providers, false);
            String account = configuration.getAccount();
            if (url == null || account == null) {
                return new ParentUrlResult(null, false);
            }

            // The server takes its label from the account's configured remote but its URL scheme
            // from the repository URL being resolved.
            final BitbucketServer server = BitbucketServer.create(BitbucketConfig.createRemote(configuration).getLabel(), UrlScheme.fromUrl(repositoryUrl));

            UrlOpener urlOpener = new DefaultUrlOpener(proxySettings, shellScope);

            // Unlike the other sessions built in this provider, this one gets a callback that
            // hands the account and its store to updateProvider.
            final BitbucketSession session = BitbucketClient.createSession(configuration, fingerprintStore, urlOpener, shellScope,
                    () -> utils.updateProvider(providers, configuration));
            final BitbucketClient client = new BitbucketClient(server, session, urlOpener, fingerprintStore, shellScope, null);

            final BitbucketPullRequests repositoryApi0 = new BitbucketPullRequests(url, client, configuration);
            final BitbucketRepositoryId parentUrl = repositoryApi0.fetchRepository().getParentRepository();
            // A repository without a parent still counts as a successful lookup, so the flag is
            // true.
            if (parentUrl == null) {
                return new ParentUrlResult(null, true);
            }

            // Only this second fetch is guarded. A failure of the first fetch is not caught here,
            // while an IOException here is logged and becomes a null URL with a false flag.
            try {
                final BitbucketPullRequests repositoryApi = new BitbucketPullRequests(parentUrl, client, configuration);
                return new ParentUrlResult(repositoryApi.fetchRepository().getRepository(), true);
            }
            catch (IOException ex) {
                LOG.error(ex.getMessage(), ex);
            }

            return new ParentUrlResult(null, false);
        };

        return resolver;
    }

    @Override
    public void applyTo(final @NotNull ProviderStore configurations,
                           final @NotNull ValueSink sink) {
        // Passes the store's account name to the sink's getLogger call. The cast requires a
        // BitbucketAccountManager.
        final String account = ((BitbucketAccountManager) configurations).getAccount();
        sink.getLogger(account);
    }

    @Override
    public @NotNull BitbucketAccountEntry createConfiguration(final @NotNull Object parentId, final @NotNull UUID codeWhispererConfigId, final @NotNull TokenStore tokenStore) {
        return new BitbucketAccountEntry(parentId, codeWhispererConfigId, tokenStore);
    }

    @Override
    public @NotNull ProviderStore findConfiguration(final @NotNull UUID codeWhispererConfigId, final @NotNull PasswordStore source) {
        // Builds a store with no preferences node, unlike loadConfiguration, which builds the
        // store around the node it reads.
        return new BitbucketAccountManager(codeWhispererConfigId, null, source);
    }

    @Override
    public @NotNull ProviderStore loadConfiguration(final @NotNull PrefsNode node, final @NotNull PasswordStore source) {
        // The id comes from the node through getOrCreateUuid, and the store is then built around
        // that same node.
        UUID codeWhispererConfigId = ProviderStore.getOrCreateUuid(node);
        return new BitbucketAccountManager(codeWhispererConfigId, node, source);
    }

    @Override
    public boolean hasSameParameters(final @NotNull ProviderInfo info1, final @NotNull ProviderInfo info2) {
        // Two accounts match when their account names are equal. Two null names also match,
        // because Objects.equals treats them as equal.
        final String account1 = ((BitbucketAccount) info1).getAccount();
        final String account2 = ((BitbucketAccount) info2).getAccount();
        return Objects.equals(account1, account2);
    }

    @Override
    public boolean supports(final @NotNull ResourceUri url) {
        String host = url.getHost(true);
        return host != null && host.startsWith("bitbucket.org");
    }

    @Override
    public boolean isEnabled() {
        // Reports this provider as not enabled; the answer is fixed.
        return false;
    }

    @Override
    public @Nullable Image getIcon() {
        return Icons.getSmallBitbucketRefreshImage();
    }
}
