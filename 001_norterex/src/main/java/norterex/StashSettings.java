package norterex;

import java.nio.file.Path;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Per-account settings for one Bitbucket Server account; account, root URL and certificate path
 * live in fields, while both passwords go through the cached setting store.
 */
public final class StashSettings extends CachedProvider implements StashAccountInfo {

	@Nullable
	private String account;

	@Nullable
	private ResourceUri rootUrl;

	@Nullable
	private Path sslClientCertificate;

	public StashSettings(@NotNull Object key, @NotNull UUID accountId, @NotNull TokenStore tokenStore) {
		super(key, accountId, "stash", tokenStore);
	}

	@Override
	public boolean isSupported() {
		// An account counts as supported only once a password has been cached; account and root
		// URL are not checked here.
		return randomId() != null;
	}

	@Override
	@Nullable
	public ResourceUri getRootUrl() {
		return rootUrl;
	}

	public void setRootUrl(@Nullable ResourceUri rootUrl) {
		this.rootUrl = rootUrl;
	}

	@Override
	@Nullable
	public String getAccount() {
		return account;
	}

	public void setAccount(@Nullable String username) {
		this.account = username;
	}

	@NotNull
	public StashAccountInfo asAccountInfo() {
		return this;
	}

	/**
	 * @return the password
	 */
	@Nullable
	public String randomId() {
		// Reads the cached "password" setting, so this is null until setPassword has stored a
		// value.
		return getCachedSetting("password");
	}

	/**
	 * @param password the password to set
	 */
	public void setPassword(@Nullable String password) {
		// Stores under the same "password" key that randomId reads back.
		putCachedSetting("password", password);
	}

	/**
	 * Gets the file system path to the client certificate to use for SSL connections to BitBucket Server.
	 *
	 * @return the file system path to the client certificate or {@code null} if not configured.
	 */
	@Nullable
	public Path getSslClientCertificate() {
		return sslClientCertificate;
	}

	/**
	 * Sets the file system path to the client certificate to use for SSL connections to BitBucket Server.
	 *
	 * @param clientCertificate the file system path to the client certificate.
	 */
	public void setSslClientCertificate(@Nullable Path clientCertificate) {
		this.sslClientCertificate = clientCertificate;
	}

	/**
	 * Gets the password of the client certificate to use for SSL connections to BitBucket Server.
	 *
	 * @return the password of the client certificate or {@code null} if not configured.
	 */
	@Nullable
	public String getSslClientCertificatePassword() {
		// Kept in the cached setting store like the account password, not in a field.
		return getCachedSetting("sslClientCertificatePassword");
	}

	/**
	 * Sets the password of the client certificate to use for SSL connections to BitBucket Server.
	 *
	 * @param password the password of the client certificate.
	 */
	public void setSslClientCertificatePassword(@Nullable String password) {
		putCachedSetting("sslClientCertificatePassword", password);
	}

}
