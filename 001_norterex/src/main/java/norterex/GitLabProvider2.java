/*
 * Hosting service entry for gitlab.com that reports itself disabled. It claims URLs whose host is
 * gitlab.com or one of its subdomains. Instances come only from the static factory, which hands
 * the three shared services to the superclass. Account editing uses a GitLab settings panel.
 */
package norterex;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GitLabProvider2
		extends AbstractHostingService {
	public static AbstractHostingService create(
			@NotNull final ProxySettings proxySettings,
			@NotNull final HasLicenseType licenseType,
			@NotNull final FingerprintStore fingerprintStore) {
		return new GitLabProvider2(proxySettings, licenseType, fingerprintStore);
	}

	private GitLabProvider2(
			@NotNull final ProxySettings proxySettings,
			@NotNull final HasLicenseType licenseType,
			@NotNull final FingerprintStore fingerprintStore) {
		super(proxySettings, licenseType, fingerprintStore);
	}

	@Override
	public boolean isEnabled() {
		// Reports the service as not enabled in every case.
		return false;
	}

	@Override
	@NotNull
	public String getName() {
		return "gitlab.com";
	}

	@Override
	@NotNull
	public String getLabel(final boolean shortName) {
		// The same label is used for both the short and the long form.
		return "GitLab";
	}

	@Override
	@NotNull
	protected HostingAccountEditor createService(
			@Nullable final ProviderEditContext context,
			final HasLicenseType licenseType,
			final ProxySettings proxySettings,
			@NotNull final Executor promise,
			final FingerprintStore fingerprintStore,
			@NotNull final ShellScope monitor) {
		return new GitLabSettingsPanel(context, proxySettings, promise, fingerprintStore, monitor);
	}

	@Override
	public boolean supports(@NotNull final ResourceUri url) {
		final String host = url.getHost(true);
		// Case-insensitive match, so "gitlab.com" itself and its subdomains
		// are supported.
		if (host == null) {
			return false;
		}
		final String lowerHost = host.toLowerCase();
		// For example, "GitLab.COM" and "code.gitlab.com" match. "notgitlab.com" does not, because
		// the suffix test requires the leading dot.
		return lowerHost.equals("gitlab.com") || lowerHost.endsWith(".gitlab.com");
	}
}
