/*
 * Gathers every repository a Bitbucket Server account can reach, first those listed for the user
 * and then those of each project, into one authorization result. authorize casts its argument to
 * StashSettings and hands it to fetchRepositories, which also stores the site configuration that
 * getName reads, so getName returns "<unknown>" until a fetch has run.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class BitbucketServerAuthenticator implements HostingProviderAuthenticator {

    final BitbucketServerProvider2 provider;

    final UrlOpener connector;

    final ShellScope monitor;
    /**
     * Null until fetchRepositories runs; replaced on every fetch.
     */
    private BitbucketServerConfig site;

    BitbucketServerAuthenticator(BitbucketServerProvider2 provider, UrlOpener connector, ShellScope monitor) {
        this.provider = provider;
        this.connector = connector;
        this.monitor = monitor;
    }

    @Override
    public String getName() {
        ResourceUri baseUrl = this.site != null ? this.site.getBaseUrl() : null;
        return baseUrl != null ? StringUtils.nullToEmpty(baseUrl.getHost(false)) : "<unknown>";
    }

    public AuthorizationResult fetchRepositories(@NotNull StashSettings settings) throws IOException, GitException {
        this.site = SiteConfigurations.createConfiguration(settings, this.provider.settings);
        // randomId supplies the password here, as the provider passes the same value as the
        // client's password argument.
        BitbucketServerClient client = new BitbucketServerClient(this.site, Assertions.requireNotNull(settings.getAccount()), Assertions.requireNotNull(settings.randomId()), this.connector, this.provider.store, this.monitor);
        ProjectClient projectClient = new ProjectClient(client);
        List repositories = new ArrayList();
        // User repositories come first; the list is not checked for duplicates against the project
        // repositories added below.
        repositories.addAll(HostingAccountInfo.fromList(projectClient.listUserRepositories()));
        List projects = projectClient.listProjects();
        Iterator iterator = projects.iterator();

        while (iterator.hasNext()) {
            ProjectKey project = (ProjectKey) iterator.next();
            repositories.addAll(HostingAccountInfo.fromList(projectClient.listProjectRepositories(project)));
        }

        return new AuthorizationResult(repositories);
    }

    @Override
    public AuthorizationResult authorize(@NotNull CachedProvider config) throws IOException, GitException {
        return this.fetchRepositories((StashSettings) config);
    }
}
