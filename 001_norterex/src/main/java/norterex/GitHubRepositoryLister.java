/*
 * Authorizes a GitHub account by listing its repositories with the query options stored on that
 * account. listRepositories stores the OAuth configuration it builds, and getName derives the host
 * from it, so getName shows the default GitHub host until the first listing. Unknown scopes
 * reported by the client are collected and returned together with the repositories.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class GitHubRepositoryLister
		implements HostingProviderAuthenticator {
	final ShellScope monitor;
	final AbstractGitHubHosting provider;

	private GitHubOAuthConfig cachedToken;

	GitHubRepositoryLister(AbstractGitHubHosting provider, ShellScope monitor) {
		this.provider = provider;
		this.monitor = monitor;
	}

	@Override
	public String getName() {
		GitHubOAuthConfig token = this.cachedToken;
		var host = token != null ? token.getBaseUrl() : GitHubOAuthConfig.githubBaseUrl;
		String name = host.getHost(false);
		// Falls back to a placeholder when the host cannot be determined.
		return name != null ? name : "<unknown>";
	}

	public AuthorizationResult listRepositories(@NotNull GitHubAccountData account2) throws IOException, GitException {
		boolean queryOwnRepositories = account2.isQueryOwnRepositories();
		boolean queryTopRepositories = account2.isQueryTopRepositories();
		// Organizations are queried only when own repositories are queried and the global property
		// is on.
		boolean queryOrganizations = queryOwnRepositories && AbstractGitHubHosting.includeOrganizationsProp.getValueSynchronized();
		boolean queryStarredRepositories = account2.isQueryStarredRepositories();
		this.cachedToken = GitHubConfiguration.createProvider(account2, this.provider.licenseType);
		GitHubOAuthConfig token = this.cachedToken;
		String tokenId = Assertions.requireNotNull(account2.randomId());
		String tokenScopes = account2.getTokenScopes();
		// When organizations are queried, tokens starting with "gho_" must have the read:org scope,
		// or listing fails before any request is sent.
		if (queryOrganizations && tokenId.startsWith("gho_") && !StringUtils.nullToEmpty(tokenScopes).contains("read:org")) {
			// Null scopes count as empty, so a "gho_" token with no recorded scopes also fails.
			// Tokens with any other prefix skip this check.
			throw new IOException("Token is missing 'read:org'-scope to list organization repositories.");
		}
		ArrayList unknownScopes = new ArrayList();
		GitHubApiClient client = new GitHubApiClient(token, tokenId, unknownScope -> unknownScopes.add(unknownScope), this.provider.proxySettings, this.provider.fingerprintStore, this.provider.usageStats, this.monitor);
		GitHubRepositories repoManager = new GitHubRepositories(client);
		List<GitHubRepositoryInfo> repositories = repoManager.listRepositories(
				this.cachedToken.getClient(),
				queryOwnRepositories,
				queryTopRepositories,
				queryOrganizations,
				queryStarredRepositories
		);
		// The caller receives both the repository list and every unknown scope reported during the
		// query.
		return new AuthorizationResult(HostingAccountInfo.fromList(repositories), unknownScopes);
	}

	@Override
	public AuthorizationResult authorize(@NotNull CachedProvider provider2) throws IOException, GitException {
		return listRepositories((GitHubAccountData) provider2);
	}
}
