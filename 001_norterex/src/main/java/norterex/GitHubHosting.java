/*
 * Configures AbstractGitHubHosting for github.com accounts with a fixed name and labels. The
 * provider reports itself as not enabled, and its editor is a GitHubSettingsPanel. supports claims
 * any URL whose host contains github.com. In contrast, GitHubEnterpriseHosting's supports returns
 * false for every URL.
 */
package norterex;

import java.util.Collection;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provider for github.com accounts; the shared behaviour lives in AbstractGitHubHosting.
 */
public final class GitHubHosting extends AbstractGitHubHosting {
    public static AbstractGitHubHosting create(final @NotNull ProxySettings proxySettings,
                                                 final @NotNull HasLicenseType licenseTypeProvider,
                                                 final @NotNull FingerprintStore fingerprintStore,
                                                 final @NotNull UsageStats usageStats) {
        return new GitHubHosting(proxySettings, licenseTypeProvider, fingerprintStore, usageStats);
    }

    private GitHubHosting(final @NotNull ProxySettings proxySettings,
                          final @NotNull HasLicenseType licenseTypeProvider,
                          final @NotNull FingerprintStore fingerprintStore,
                          final @NotNull UsageStats usageStats) {
        super(proxySettings, licenseTypeProvider, fingerprintStore, usageStats);
    }

    @Override
    public @NotNull String getName() {
        return "github.com";
    }

    @Override
    public @NotNull String getLabel(final boolean plural) {
        return "GitHub";
    }

    /**
     * Returns "github.com" whatever the account. getConfigLabel reaches this method through a cast
     * to GitHubAccountData, which throws for other provider types.
     */
    public @NotNull String getDisplayName(final @NotNull GitHubAccountData configuration) {
        return "github.com";
    }

    @Override
    public @NotNull String getConfigLabel(final @NotNull CachedProvider provider) {
        return getDisplayName((GitHubAccountData) provider);
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public boolean supports(final @NotNull ResourceUri url) {
        // Lower-cases the host and looks for the text anywhere in it. So "GitHub.com",
        // "api.github.com" and "gist.github.com" all match, and a null host returns false.
        String host = url.getHost(true);
        return host != null && host.toLowerCase().contains("github.com");
    }

    @Override
    protected HostingAccountEditor createRepositoryQuery2(@Nullable ProviderEditContext taskContext,
                                               HasLicenseType licenseType,
                                               ProxySettings urlOpener,
                                               final @NotNull Collection onlyConfigurations,
                                               Executor executor,
                                               FingerprintStore service,
                                               ShellScope monitor) {
        return new GitHubSettingsPanel(taskContext, urlOpener, executor, service, monitor);
    }
}
