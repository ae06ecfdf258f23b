/*
 * Self-hosted GitLab provider with a fixed name and label. supports rejects every URL, and
 * isEnabled is always true. createService builds a GitLabSettingsPanel2 from the edit context,
 * license holder and shell, and does not pass on the proxy settings, executor or fingerprint
 * store. The private constructor leaves create as the only way to build it.
 */
package norterex;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GitLabSelfHostedProvider extends AbstractHostingService {
	public static AbstractHostingService create(@NotNull ProxySettings factory, @NotNull HasLicenseType settings, @NotNull FingerprintStore context) {
		return new GitLabSelfHostedProvider(factory, settings, context);
	}

	private GitLabSelfHostedProvider(@NotNull ProxySettings factory, @NotNull HasLicenseType settings, @NotNull FingerprintStore context) {
		super(factory, settings, context);
	}

	@NotNull
	@Override
	public String getName() {
		return "gitlab.selfHosted";
	}

	@NotNull
	@Override
	public String getLabel(boolean labeled) {
		// The same text is returned whether or not labeled is set.
		return "GitLab (Self Hosted)";
	}

	@Override
	public boolean supports(@NotNull ResourceUri url) {
		// Returns false for every URL.
		return false;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@NotNull
	@Override
	protected HostingAccountEditor createService(@Nullable ProviderEditContext storage, HasLicenseType settings1, ProxySettings factory1, @NotNull Executor gateway, FingerprintStore context, @NotNull ShellScope shell) {
		return new GitLabSettingsPanel2(storage, settings1, shell);
	}
}

/*
 * Local Variables:
mode: java
c-basic-offset: 2
tab-width: 2
End:
*/
