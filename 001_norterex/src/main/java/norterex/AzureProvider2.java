/*
 * Declares the hosting provider with the name "azure.com" and the label "Azure DevOps". It is
 * built only through the static create factory, which passes its settings on to
 * AbstractServerType. It supplies an AzureSettingsPanel as its account editor.
 */
package norterex;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AzureProvider2 extends AbstractServerType {

	public static AbstractServerType create(
			@NotNull ProxySettings proxySettings,
			@NotNull HasLicenseType appInfo,
			@NotNull FingerprintStore fingerprintStore) {
		return new AzureProvider2(proxySettings, appInfo, fingerprintStore);
	}

	private AzureProvider2(
			@NotNull ProxySettings proxySettings,
			@NotNull HasLicenseType appInfo,
			@NotNull FingerprintStore fingerprintStore) {
		super(proxySettings, appInfo, fingerprintStore);
	}

	@Override
	public @NotNull String getName() {
		return "azure.com";
	}

	@Override
	public @NotNull String getLabel(boolean provider) {
		return "Azure DevOps";
	}

	/**
	 * Because this returns false, getAvailableProviders lists this provider even when the licence
	 * type is not commercial.
	 */
	@Override
	public boolean isEnabled() {
		return false;
	}

	@Override
	protected @NotNull HostingAccountEditor createEditorImpl(
			@Nullable ProviderEditContext target,
			HasLicenseType appInfo,
			ProxySettings client,
			@NotNull Executor executor,
			FingerprintStore provider,
			@NotNull ShellScope context) {
		return new AzureSettingsPanel(
				target, client, executor, provider, context);
	}
}
