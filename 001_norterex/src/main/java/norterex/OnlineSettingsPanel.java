package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Authorizes an Azure DevOps account by listing its repositories, and remembers the root URL of
 * the last authorized account.
 */
final class OnlineSettingsPanel implements HostingProviderAuthenticator {
    final AbstractServerType serverType;
    final ShellScope monitor;

    private ResourceUri rootUrl;

    OnlineSettingsPanel(AbstractServerType serverType, ShellScope monitor) {
        this.serverType = serverType;
        this.monitor = monitor;
    }

    /**
     * Before any authorize call, or for an account without a root URL, the name is the host of
     * dev.azure.com.
     */
    @Override
    public String getName() {
        // requireNotNull fails if the chosen URL has no host.
        return Assertions.requireNotNull((rootUrl != null ? rootUrl : AzureDevOpsConfig.devAzureHost).getHost(false));
    }

    @Override
    public AuthorizationResult authorize(@NotNull CachedProvider provider) throws IOException, GitException {
        // Must not run on the SWT UI thread. This check enforces that before any repositories are
        // listed.
        DisplayManager.checkNotSwtThread();
        ClientAccount account = (ClientAccount) provider;
        // The root URL is stored before listing, so getName names this account even when listing
        // fails.
        rootUrl = account.getRootUrl();
        return new AuthorizationResult(serverType.listRepositories(account, monitor, AzureDevOpsConfig.createSiteLocation(account, serverType.serverInfo)));
    }
}
