/*
 * Holds the loaded state of one GitHub account: plain fields for account, token scopes, root URL,
 * client certificate path and three repository query flags, plus cached settings for the token and
 * certificate password. GitHubAccount fills it from preferences and persists it back, and the
 * object also serves as its own GitHubSite.
 */
package norterex;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GitHubAccountData extends CachedProvider implements GitHubSite {

	@Nullable
	private String account;

	@Nullable
	private String tokenScopes;

	@Nullable
	private ResourceUri rootUrl;

	@Nullable
	private java.nio.file.Path sslClientCertificate;

	/**
	 * Same defaults GitHubAccount uses when reading preferences: own repositories are queried, top
	 * and starred ones are not.
	 */
	private boolean queryOwnRepositories = true, queryTopRepositories = false, queryStarredRepositories = false;

	public GitHubAccountData(
			@NotNull Object site,
			@NotNull UUID id,
			@NotNull String domain,
			@NotNull TokenStore parent) {

		super(site, id, domain, parent);
	}

	@Override
	@Nullable
	public String getAccount() {
		return account;
	}

	public void setAccount(@Nullable String account) {
		this.account = account;
	}

	@NotNull
	public GitHubSite asSite() {
		return this;
	}

	@Override
	public boolean isSupported() {
		// Supported only when both the account name and the token are set; either one being null
		// makes it unsupported.
		return account != null && randomId() != null;
	}

	@Nullable
	public ResourceUri getRootUrl() {
		return rootUrl;
	}

	public void setRootUrl(@Nullable ResourceUri rootUrl) {
		this.rootUrl = rootUrl;
	}

	/**
	 * Returns the token stored under the cached "token" key, the same key setToken writes.
	 */
	@Nullable
	public String randomId() {
		return getCachedSetting("token");
	}

	public void setToken(@Nullable String token) {
		putCachedSetting("token", token);
	}

	@Nullable
	public String getTokenScopes() {
		return tokenScopes;
	}

	public void setTokenScopes(@Nullable String tokenScopes) {
		this.tokenScopes = tokenScopes;
	}

	@Nullable
	public java.nio.file.Path getSslClientCertificate() {
		return sslClientCertificate;
	}

	public void setSslClientCertificate(@Nullable java.nio.file.Path sslClientCertificate) {
		this.sslClientCertificate = sslClientCertificate;
	}

	@Nullable
	public String getSslClientCertificatePassword() {
		// Kept as a cached setting rather than a field, so GitHubAccount.replaceProvider does not
		// copy it.
		return getCachedSetting("sslClientCertificatePassword");
	}

	public void setSslClientCertificatePassword(@Nullable String sslClientCertificatePassword) {
		putCachedSetting("sslClientCertificatePassword", sslClientCertificatePassword);
	}

	public boolean isQueryOwnRepositories() {
		return queryOwnRepositories;
	}

	public void setQueryOwnRepositories(boolean queryOwnRepositories) {
		this.queryOwnRepositories = queryOwnRepositories;
	}

	public boolean isQueryTopRepositories() {
		return queryTopRepositories;
	}

	public void setQueryTopRepositories(boolean queryTopRepositories) {
		this.queryTopRepositories = queryTopRepositories;
	}

	public boolean isQueryStarredRepositories() {
		return queryStarredRepositories;
	}

	public void setQueryStarredRepositories(boolean queryStarredRepositories) {
		this.queryStarredRepositories = queryStarredRepositories;
	}
}
