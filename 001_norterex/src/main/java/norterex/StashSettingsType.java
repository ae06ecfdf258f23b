/*
 * Stores Bitbucket Server ("stash") account settings and moves account, root URL and
 * client-certificate path between a PrefsNode and StashSettings objects. Password and certificate
 * password are registered as string settings under the same keys StashSettings reads. Each getter
 * passes applyToProvider two readers, one over raw settings and one over a StashSettings.
 */
package norterex;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class StashSettingsType extends ProviderStore implements StashAccountInfo {

	public StashSettingsType(@NotNull UUID scope, @Nullable PrefsNode settings, @NotNull PasswordStore passwordStore) {
		super(scope, settings, passwordStore);
		// Both keys match the names StashSettings uses with getCachedSetting and putCachedSetting.
		setStringSetting("password", "password");
		setStringSetting("sslClientCertificatePassword", "sslClientCertificatePassword");
	}

	@Override
	@NotNull
	public String getName() {
		return "stash";
	}

	@Override
	@Nullable
	public ResourceUri getRootUrl() {
		return applyToProvider(settings -> {
			return readVersion("rootUrl", settings);
		}, StashSettings::getRootUrl);
	}

	@Override
	@Nullable
	public String getAccount() {
		return applyToProvider(settings -> {
			// Reads "account" and falls back to "domain" when it is absent; writeProvider uses the
			// same fallback.
			return settings.getString("account", settings.getString("domain", null));
		}, StashSettings::getAccount);
	}

	@Override
	@NotNull
	protected CachedProvider createProvider(@NotNull Object key, @NotNull UUID accountId, @NotNull TokenStore tokenStore) {
		return new StashSettings(key, accountId, tokenStore);
	}

	@Override
	protected void writeProvider(@NotNull CachedProvider provider, @NotNull PrefsNode settings) {
		StashSettings stash = (StashSettings) provider;
		stash.setAccount(settings.getString("account", settings.getString("domain", null)));
		stash.setRootUrl(readVersion("rootUrl", settings));
		stash.setSslClientCertificate(ConfigUtils.getPath("sslClientCertificate", settings));
	}

	@Override
	protected void persistProvider(@NotNull PrefsNode settings, @NotNull CachedProvider provider) {
		StashSettings stash = (StashSettings) provider;
		// Writes only "account", so a value first read from "domain" is saved back under
		// "account".
		ConfigUtils.putString("account", stash.getAccount(), settings);
		putString("rootUrl", stash.getRootUrl(), settings);
		ConfigUtils.putPath("sslClientCertificate", stash.getSslClientCertificate(), settings);
	}

	@Override
	protected void replaceProvider(@NotNull CachedProvider dst, @NotNull CachedProvider src) {
		// Copies the three plain fields only; this method does not copy the password settings.
		StashSettings stashDst = (StashSettings) dst;
		StashSettings stashSre = (StashSettings) src;
		stashDst.setAccount(stashSre.getAccount());
		stashDst.setRootUrl(stashSre.getRootUrl());
		stashDst.setSslClientCertificate(stashSre.getSslClientCertificate());
	}

}
