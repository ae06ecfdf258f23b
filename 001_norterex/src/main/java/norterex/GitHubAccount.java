/*
 * Keeps one GitHub account's settings under a UUID, either as preference keys or on a loaded
 * GitHubAccountData provider. Each getter and setter passes applyToProvider or applyValue two
 * lambdas, one for the preferences node and one for the provider, so the defaults in both must
 * agree. createProvider builds the provider, writeProvider fills it from preferences,
 * persistProvider stores it back and replaceProvider copies one provider's fields into another.
 */
package norterex;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GitHubAccount extends ProviderStore implements GitHubSite {

	private final String typeName;

	public GitHubAccount(
			@NotNull UUID accountUuid,
			@Nullable PrefsNode prefsNode,
			@NotNull PasswordStore providerStore,
			@NotNull String typeName) {
		super(accountUuid, prefsNode, providerStore);

		this.typeName = typeName;

		// The "password" setting is kept under the "token" key, the same key GitHubAccountData
		// reads in randomId and writes in setToken.
		setStringSetting("password", "token");
		setStringSetting("sslClientCertificatePassword", "sslClientCertificatePassword");
	}

	@Override
	@NotNull
	public String getName() {
		return typeName;
	}

	@Override
	@Nullable
	public String getAccount() {
		// The preferences reader falls back to the "domain" key when "account" is absent, the same
		// rule writeProvider uses.
		return applyToProvider(
				p -> p.getString("account", p.getString("domain", null)),
				(GitHubAccountData p) -> p.getAccount());
	}

	@NotNull
	@Override
	protected CachedProvider createProvider(
			@NotNull Object site,
			@NotNull UUID id,
			@NotNull TokenStore parent) {

		return new GitHubAccountData(site, id, typeName, parent);
	}

	@Override
	protected void writeProvider(
			@NotNull CachedProvider provider,
			@NotNull PrefsNode p) {

		// The cast holds for providers made by createProvider; any other CachedProvider subtype
		// throws ClassCastException here and in the two methods below.
		GitHubAccountData data = (GitHubAccountData) provider;
		ResourceUri rootUrl = readVersion("rootUrl", p);
		// older settings stored the account under "domain"
		data.setAccount(p.getString("account", p.getString("domain", null)));

		data.setRootUrl(rootUrl);

		data.setSslClientCertificate(ConfigUtils.getPath("sslClientCertificate", p));
		data.setTokenScopes(p.getString("tokenScopes", null));
		// These defaults, true for own and false for top and starred repositories, must match the
		// getters below and the field initialisers in GitHubAccountData, or a preference read and
		// a fresh provider would disagree.
		data.setQueryOwnRepositories(p.getBoolean("queryOwnRepositories", true));
		data.setQueryTopRepositories(p.getBoolean("queryTopRepositories", false));
		data.setQueryStarredRepositories(p.getBoolean("queryStarredRepositories", false));
	}

	@Override
	protected void persistProvider(
			@NotNull PrefsNode p,
			@NotNull CachedProvider provider) {

		GitHubAccountData data = (GitHubAccountData) provider;

		// Only "account" is written, so a node holding domain=x and no account loads account x and
		// is saved back under "account".
		ConfigUtils.putString("account", data.getAccount(), p);

		ConfigUtils.putString("tokenScopes", data.getTokenScopes(), p);

		putString("rootUrl", data.getRootUrl(), p);

		ConfigUtils.putPath("sslClientCertificate", data.getSslClientCertificate(), p);

		p.putBoolean("queryOwnRepositories", data.isQueryOwnRepositories());
		p.putBoolean("queryTopRepositories", data.isQueryTopRepositories());
		p.putBoolean("queryStarredRepositories", data.isQueryStarredRepositories());
	}

	@Override
	protected void replaceProvider(
			@NotNull CachedProvider target,
			@NotNull CachedProvider source) {

		// Copies every field declared on GitHubAccountData from source to target; values held as
		// cached settings, such as the token, are not touched here.
		GitHubAccountData newData = (GitHubAccountData) target;
		GitHubAccountData oldData = (GitHubAccountData) source;

		newData.setAccount(oldData.getAccount());
		newData.setRootUrl(oldData.getRootUrl());
		newData.setSslClientCertificate(oldData.getSslClientCertificate());
		newData.setTokenScopes(oldData.getTokenScopes());
		newData.setQueryOwnRepositories(oldData.isQueryOwnRepositories());
		newData.setQueryTopRepositories(oldData.isQueryTopRepositories());
		newData.setQueryStarredRepositories(oldData.isQueryStarredRepositories());
	}

	@Nullable
	public ResourceUri getRootUrl() {

		// A null result marks the public GitHub site, which GitHubSite.isPublicGitHub relies on.
		return applyToProvider(
				p -> readVersion("rootUrl", p),
				(GitHubAccountData p) -> p.getRootUrl());
	}

	public boolean isQueryOwnRepositories() {

		return applyToProvider(
				p -> p.getBoolean("queryOwnRepositories", true),
				(GitHubAccountData p) -> p.isQueryOwnRepositories());
	}

	public void setQueryOwnRepositories(boolean queryOwnRepositories) {

		applyValue(
				queryOwnRepositories,
				(p, v) -> p.putBoolean("queryOwnRepositories", v),
				(GitHubAccountData p, Boolean v) -> p.setQueryOwnRepositories(v));
	}

	public boolean isQueryTopRepositories() {

		return applyToProvider(
				p -> p.getBoolean("queryTopRepositories", false),
				(GitHubAccountData p) -> p.isQueryTopRepositories());
	}

	public void setQueryTopRepositories(boolean queryTopRepositories) {

		applyValue(
				queryTopRepositories,
				(p, v) -> p.putBoolean("queryTopRepositories", v),
				(GitHubAccountData p, Boolean v) -> p.setQueryTopRepositories(v));
	}

	public boolean isQueryStarredRepositories() {

		return applyToProvider(
				p -> p.getBoolean("queryStarredRepositories", false),
				(GitHubAccountData p) -> p.isQueryStarredRepositories());
	}

	public void setQueryStarredRepositories(boolean queryStarredRepositories) {

		applyValue(
				queryStarredRepositories,
				(p, v) -> p.putBoolean("queryStarredRepositories", v),
				(GitHubAccountData p, Boolean v) -> p.setQueryStarredRepositories(v));
	}
}
