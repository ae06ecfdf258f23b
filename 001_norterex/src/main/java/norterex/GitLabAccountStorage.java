/*
 * Persists GitLab accounts by copying a prefs node into GitLabAccount fields and back. It
 * registers the secret settings the account reads by the same keys and creates accounts under its
 * store key. The account id and root URL are answered through applyToProvider, which is given both
 * a prefs-node reader and the matching account getter.
 */
package norterex;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GitLabAccountStorage extends ProviderStore implements GitLabAccountKey {

	private final String storeKey;

	public GitLabAccountStorage(@NotNull UUID id, @Nullable PrefsNode prefs, @NotNull PasswordStore passwordStore, @NotNull String storeKey) {
		super(id, prefs, passwordStore);
		this.storeKey = storeKey;
		// These three keys are the ones GitLabAccount passes to its cached-setting calls, so
		// renaming one here means renaming it there too.
		setStringSetting("refreshToken", "refreshToken");
		setStringSetting("manualAccessToken", "manualAccessToken");
		setStringSetting("sslClientCertificatePassword", "sslClientCertificatePassword");
	}

	@Override
	public @NotNull String getName() {
		return storeKey;
	}

	@Override
	public @Nullable String getAccountId() {
		return applyToProvider(n -> n.getString("account", n.getString("domain", null)), GitLabAccountKey::getAccountId);
	}

	@Override
	protected @NotNull CachedProvider createProvider(@NotNull Object lock, @NotNull UUID accountId, @NotNull TokenStore tokenStore) {
		return new GitLabAccount(lock, accountId, storeKey, tokenStore);
	}

	@Override
	protected void writeProvider(@NotNull CachedProvider account, @NotNull PrefsNode node) {
		GitLabAccount a = (GitLabAccount) account;
		ResourceUri url = readVersion("rootUrl", node);

		// A node with no "account" entry falls back to "domain". persistProvider writes only
		// "account", so after a save the id is read from there.
		a.setAccountId(node.getString("account", node.getString("domain", null)));
		a.setUrl(url);
		a.setCertificatePath(ConfigUtils.getPath("sslClientCertificate", node));
	}

	@Override
	protected void persistProvider(@NotNull PrefsNode node, @NotNull CachedProvider account) {
		GitLabAccount a = (GitLabAccount) account;
		ConfigUtils.putString("account", a.getAccountId(), node);
		putString("rootUrl", a.getUrl(), node);
		ConfigUtils.putPath("sslClientCertificate", a.getCertificatePath(), node);
		// Drops any "password" entry from the node; nothing in this method writes one.
		node.remove("password");
	}

	@Override
	protected void replaceProvider(@NotNull CachedProvider provider, @NotNull CachedProvider other) {
		GitLabAccount oa = (GitLabAccount) provider;
		GitLabAccount na = (GitLabAccount) other;
		oa.setAccountId(na.getAccountId());
		oa.setUrl(na.getUrl());
		oa.setCertificatePath(na.getCertificatePath());
	}

	public @Nullable ResourceUri getRootUrl() {
		return applyToProvider(n -> readVersion("rootUrl", n), GitLabAccount::getUrl);
	}
}
