/*
 * Configures AbstractGitHubHosting for GitHub Enterprise accounts with a fixed name and labels.
 * The provider always reports itself enabled, and its editor is a GitHubEnterpriseSettingsPanel.
 * supports returns false for every URL, so no URL is ever claimed through that check. The
 * constructor is private, so the static create factory is the only way to get an instance. It
 * passes all four dependencies on to the shared base.
 */
package norterex;

import java.util.Collection;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provider for GitHub Enterprise accounts, sharing AbstractGitHubHosting with github.com.
 */
public final class GitHubEnterpriseHosting extends AbstractGitHubHosting {
    public static AbstractGitHubHosting create(final @NotNull ProxySettings proxySettings,
                                                 final @NotNull HasLicenseType licenseTypeProvider,
                                                 final @NotNull FingerprintStore fingerprintStore,
                                                 final @NotNull UsageStats usageStats) {
        return new GitHubEnterpriseHosting(proxySettings, licenseTypeProvider, fingerprintStore, usageStats);
    }

    private GitHubEnterpriseHosting(final @NotNull ProxySettings proxySettings,
                            final @NotNull HasLicenseType licenseTypeProvider,
                            final @NotNull FingerprintStore fingerprintStore,
                            final @NotNull UsageStats usageStats) {
        super(proxySettings, licenseTypeProvider, fingerprintStore, usageStats);
    }

    @Override
    public @NotNull String getName() {
        return "github.enterprise";
    }

    @Override
    public @NotNull String getLabel(final boolean plural) {
        return "GitHub Enterprise";
    }

    /**
     * Ignores the account and returns one fixed label. getConfigLabel reaches this method after
     * casting its provider.
     */
    public @NotNull String getDisplayName(final @NotNull GitHubAccountData configuration) {
        return "GitHub Enterprise";
    }

    @Override
    public @NotNull String getConfigLabel(final @NotNull CachedProvider provider) {
        // The cast requires a GitHubAccountData; any other provider type throws
        // ClassCastException.
        return getDisplayName((GitHubAccountData) provider);
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean supports(final @NotNull ResourceUri url) {
        return false;
    }

    @Override
    protected HostingAccountEditor createRepositoryQuery2(@Nullable ProviderEditContext taskContext,
                                               HasLicenseType licenseType,
                                               ProxySettings urlOpener,
                                               final @NotNull Collection onlyConfigurations,
                                               Executor executor,
                                               FingerprintStore service,
                                               ShellScope monitor) {
        return new GitHubEnterpriseSettingsPanel(taskContext, licenseType, monitor);
    }
}
