/*
 * Bundles the configuration, proxy settings, fingerprint store and usage stats needed to reach
 * GitHub, and builds two kinds of client from them. The GraphQL client is built once in the
 * constructor and then shared through getService. Each REST request instead gets a new connector
 * from createRestClient, which the GitHubApi objects handed out by getClient call on every get.
 * Both paths take their TLS settings from createSslConfig, which loads a PKCS12 key manager only
 * when the configuration names a key store.
 */
package norterex;

import java.nio.file.Path;
import java.util.function.Consumer;

import javax.net.ssl.X509KeyManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GitHubApiClient {
    private final GitHubOAuthConfig config;
    private final String name;
    private final ProxySettings factory;
    private final FingerprintStore proxy;
    @NotNull
    private final UsageStats handler;
    private final ShellScope listener;
    private final GitHubGraphQLClient service;

    @NotNull
    public static CredentialProvider createSslConfig(
            @NotNull GitHubOAuthConfig config,
            String username,
            String password,
            @Nullable String certificateFingerprint,
            FingerprintStore fingerprintStore,
            @Nullable ShellScope conflictHandler
    ) {
        // The key manager stays null when no key store path is configured; the store is opened
        // with the configured user name, not the username argument.
        X509KeyManager keyManager = null;
        Path keyStorePath = config.getKeyStorePath();
        if (keyStorePath != null) {
            keyManager = Pkcs12KeyManager.fromPkcs12(keyStorePath, config.getUserName());
        }

        return new SslClientConfig(username, password, certificateFingerprint, fingerprintStore, conflictHandler, keyManager);
    }

    public GitHubApiClient(
            @NotNull GitHubOAuthConfig config,
            @NotNull String name,
            @Nullable Consumer procInfo,
            @NotNull ProxySettings factory,
            @NotNull FingerprintStore proxy,
            @NotNull UsageStats handler,
            @Nullable ShellScope conflictHandler
    ) throws ProxySyncException {
        // Delegates with no replacement callback.
        this(config, name, procInfo, factory, proxy, handler, conflictHandler, null);
    }

    public GitHubApiClient(
            @NotNull GitHubOAuthConfig config,
            @NotNull String name,
            @Nullable Consumer procInfo,
            @NotNull ProxySettings factory,
            @NotNull FingerprintStore proxy,
            @NotNull UsageStats handler,
            @Nullable ShellScope conflictHandler,
            @Nullable Runnable onProcessReplaced
    ) throws ProxySyncException {
        this.config = config;
        this.name = name;
        this.factory = factory;
        this.proxy = proxy;
        this.handler = handler;
        this.listener = conflictHandler;

        String baseUrl = config.getGraphqlUrl().toString();
        // The proxy password is fetched once here and fixed into the GraphQL client, which also
        // receives two fresh flags starting at false.
        String proxyString = factory.createSync(conflictHandler).getPassword();
        BooleanFlag ops = new BooleanFlag(false);
        BooleanFlag queries = new BooleanFlag(false);
        // The client name doubles as the login and the password is empty; the expected certificate
        // fingerprint comes from the configuration.
        this.service = new GitHubGraphQLClient(baseUrl, this.name, this.factory.getProxyHost(), this.factory.getPort(), this.factory.getProxyUser(), proxyString,
                createSslConfig(config, name, "", config.getFingerprint(), proxy, conflictHandler), ops, queries, procInfo, onProcessReplaced);
    }

    @NotNull
    public String getName() {
        return name;
    }

    @NotNull
    public UrlScheme getRepository() {
        return config.getClient();
    }

    public GitHubGraphQLClient getService() {
        return service;
    }

    public GitHubApi getClient() {
        // A new GitHubApi is made per call; the appended slash lets relative paths like
        // repos/owner/name be joined directly.
        return new GitHubApi(config.getApiUrl().toEncodedString(false) + "/", this);
    }

    @NotNull
    final BaseHttpRequest createRestClient() {
        // SSL settings are rebuilt for each REST client, so a configured key store is read again
        // for every request rather than cached.
        CredentialProvider sslConfig = createSslConfig(config, name, "", config.getFingerprint(), proxy, listener);
        DefaultUrlOpener urlOpener = new DefaultUrlOpener(factory, listener);
        return new GitHubConnector(sslConfig, urlOpener, handler);
    }

}
