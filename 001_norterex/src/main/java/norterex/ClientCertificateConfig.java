/*
 * Holds a client certificate setup for one server URL: the certificate file path, a passphrase
 * cached in memory with a flag that says whether to remember it, and a secret. When a PrefsNode is
 * attached, the URL and file are written to it, and later setCertificateFile calls write to it as
 * well. load rebuilds an instance from such a node. Passphrases are read from and written to a
 * TokenStore under a key derived from the URL and a server name.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ClientCertificateConfig extends PasswordBinding {
	private final String url;
	private Path certificateFile;

	@Nullable
	private String cachedPassphrase;
	/**
	 * Defaults to true, so savePassphrase stores the passphrase unless setCachedPassphrase turns
	 * this off.
	 */
	private boolean rememberPassphrase = true;

	private String secret;

	public static ClientCertificateConfig create(String serverUrl, PasswordStore settings) {
		return new ClientCertificateConfig(serverUrl, settings);
	}

	@Nullable
	public static ClientCertificateConfig load(PrefsNode settings, PasswordStore store) {
		String serverUrl = settings.getString("url", null);
		Path file = ConfigUtils.getPath("file", settings);

		// If either entry is missing, load returns null rather than a partial config.
		if (serverUrl == null || file == null)
			return null;

		return new ClientCertificateConfig(serverUrl, file, settings, store);
	}

	private ClientCertificateConfig(String url, PasswordStore store) {
		super(store);
		this.url = url;
	}

	private ClientCertificateConfig(String url, Path certificateFile, PrefsNode settings, PasswordStore store) {
		super(store);
		this.url = url;
		this.certificateFile = certificateFile;
		this.settings = settings;
	}

	@Override
	protected void onSettingsAttached(PrefsNode settings) {
		settings.putString("url", url);
		ConfigUtils.putPath("file", certificateFile, settings);
	}

	public String getUrl() {
		return url;
	}

	public synchronized Path getCertificateFile() {
		return certificateFile;
	}

	public synchronized void setCertificateFile(Path certificateFile) {
		this.certificateFile = certificateFile;

		if (settings != null)
			ConfigUtils.putPath("file", certificateFile, settings);
	}

	@Nullable
	synchronized String loadPassphrase(@NotNull String serverName, @NotNull TokenStore store) {
		// A null result from the store leaves the cache empty, so the next call queries the store
		// again.
		if (cachedPassphrase == null)
			cachedPassphrase = store.getTokenValue(passphraseKey(serverName));
		return cachedPassphrase;
	}

	@Nullable
	synchronized String getCachedPassphrase() {
		return cachedPassphrase;
	}

	synchronized void setCachedPassphrase(@Nullable String cachedPassphrase, boolean rememberPassphrase) {
		this.cachedPassphrase = cachedPassphrase;
		this.rememberPassphrase = rememberPassphrase;
	}

	@Nullable
	synchronized String savePassphrase(@NotNull String serverName, @NotNull TokenStore store) {
		// The cached value is returned even when it is not persisted.
		if (rememberPassphrase)
			store.storeToken(passphraseKey(serverName), cachedPassphrase);
		return cachedPassphrase;
	}

	public synchronized String getSecret() {
		return secret;
	}

	public synchronized void setSecret(@Nullable String secret) {
		this.secret = secret;
	}

	private String passphraseKey(@NotNull String serverName) {
		return CredentialStore.buildKey(url, serverName, "sslClientCertificatePassword");
	}

	void providePassphrase(@NotNull String serverUrl, @NotNull String userName, @NotNull IndexedTokenStoreProvider tokens) {
		Integer index = getIntSetting("passphrase");
		// URLs are compared after normalizeUrl, and nothing happens when the "passphrase" setting
		// is absent; the key is built from userName in the server-name position.
		if (index != null && ServerCredentials.normalizeUrl(url).equals(ServerCredentials.normalizeUrl(serverUrl))) {
			tokens.putValue(index.intValue(), passphraseKey(userName));
		}
	}
}
