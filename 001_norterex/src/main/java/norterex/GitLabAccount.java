/*
 * Holds one GitLab account's in-memory state. The account id, the optional self-managed site URL
 * and the client-certificate path are plain fields. Three secrets live in the inherited cached
 * settings under fixed keys: the refresh token, the manual access token and the certificate
 * password. A process-wide map shares one CachedToken per account id across instances, guarded by
 * the map's own lock as well as by the instance monitor.
 */
package norterex;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GitLabAccount extends CachedProvider implements GitLabAccountKey {

	/**
	 * Static, so every instance with the same accountId reads and writes the same entry, and
	 * HashMap accepts the null key used by an account that has no id.
	 */
	private static final Map<@Nullable String, @NotNull CachedToken> clients = new HashMap<>();

	private @Nullable String accountId;
	private @Nullable ResourceUri url;
	private @Nullable Path certificatePath;

	public GitLabAccount(@NotNull Object lock, @NotNull UUID accountId, @NotNull String storeKey, @NotNull TokenStore tokenStore) {
		super(lock, accountId, storeKey, tokenStore);
	}

	@Override
	public boolean isSupported() {
		// An id is required, plus at least one credential: either a refresh token or the
		// manualAccessToken value that randomId() returns.
		return accountId != null && (getRefreshToken() != null || randomId() != null);
	}

	@Override
	public @Nullable String getAccountId() {
		return accountId;
	}

	public void setAccountId(@Nullable String accountId) {
		this.accountId = accountId;
	}

	public @NotNull GitLabAccountKey asSite() {
		return this;
	}

	public @Nullable ResourceUri getUrl() {
		return url;
	}

	public void setUrl(@Nullable ResourceUri url) {
		this.url = url;
	}

	public @Nullable Path getCertificatePath() {
		return certificatePath;
	}

	public void setCertificatePath(@Nullable Path certificatePath) {
		this.certificatePath = certificatePath;
	}

	public @Nullable String randomId() {
		return getCachedSetting("manualAccessToken");
	}

	public void setManualAccessToken(@Nullable String accessToken) {
		putCachedSetting("manualAccessToken", accessToken);
	}

	public @Nullable String getRefreshToken() {
		return getCachedSetting("refreshToken");
	}

	public void setRefreshToken(@Nullable String refreshToken) {
		putCachedSetting("refreshToken", refreshToken);
	}

	public @Nullable String getSslClientCertificatePassword() {
		return getCachedSetting("sslClientCertificatePassword");
	}

	public void setSslClientCertificatePassword(@Nullable String sslClientCertificatePassword) {
		putCachedSetting("sslClientCertificatePassword", sslClientCertificatePassword);
	}

	public synchronized @Nullable CachedToken getClient() {
		// Locking the shared map is what guards it across instances; the method's own synchronized
		// only orders calls made on this instance.
		synchronized (clients) {
			return clients.get(accountId);
		}
	}

	public synchronized void putClient(@Nullable CachedToken pu) {
		synchronized (clients) {
			clients.put(accountId, pu);
		}
	}

	public synchronized void removeClient() {
		synchronized (clients) {
			clients.remove(accountId);
		}
	}
}
