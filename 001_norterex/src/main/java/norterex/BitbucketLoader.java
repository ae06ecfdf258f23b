/*
 * Checks a Bitbucket account by building a client from the account's configured remote and listing
 * its repositories. The list is turned into an AuthorizationResult. The loader reads the proxy
 * settings and fingerprint store straight from the BitbucketHosting that created it. It also keeps
 * the last server it built so that getName can report that server's host.
 */
package norterex;

import java.io.IOException;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class BitbucketLoader implements HostingProviderAuthenticator {
    final ShellScope shellScope;
    final BitbucketHosting hosting;

    private BitbucketServer server;

    BitbucketLoader(BitbucketHosting hosting, ShellScope shellScope) {
        this.hosting = hosting;
        this.shellScope = shellScope;
    }

    @Override
    public String getName() {
        return Assertions.requireNotNull((server != null ? server.getBaseUrl() : ResourceUri.parse("http://bitbucket.org")).getHost(false));
    }

    @Override
    public AuthorizationResult authorize(final @NotNull CachedProvider provider) throws IOException {
        final BitbucketAccountEntry configuration = (BitbucketAccountEntry) provider;
        server = BitbucketConfig.createRemote(configuration);

        UrlOpener urlOpener = new DefaultUrlOpener(hosting.proxySettings, shellScope);

        final BitbucketSession session = BitbucketClient.createSession(configuration, hosting.fingerprintStore, urlOpener, shellScope, null);
        final BitbucketClient client = new BitbucketClient(server, session, urlOpener, hosting.fingerprintStore, shellScope, null);
        final BitbucketCloudApi restApi = new BitbucketCloudApi(client);

        final List repositories = restApi.getRepositories(configuration);

        return new AuthorizationResult(HostingAccountInfo.fromList(repositories));
    }
}
