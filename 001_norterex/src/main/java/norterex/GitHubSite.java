/*
 * Common view of a GitHub account for URL matching, with static helpers that handle only
 * GitHubAccountData and GitHubAccount and throw BugException for any other implementation.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GitHubSite extends ProviderInfo {

	@Nullable
	String getAccount();

	static boolean isPublicGitHub(@NotNull GitHubSite site) {

		if (site instanceof GitHubAccountData) {
			return ((GitHubAccountData) site).getRootUrl() == null;
		} else if (site instanceof GitHubAccount) {
			return ((GitHubAccount) site).getRootUrl() == null;
		} else {
			throw new BugException();
		}
	}

	static ResourceUri getRootUrl(@NotNull GitHubSite site) {

		ResourceUri urlA = null;
		if (site instanceof GitHubAccountData) {
			urlA = ((GitHubAccountData) site).getRootUrl();
		} else if (site instanceof GitHubAccount) {
			urlA = ((GitHubAccount) site).getRootUrl();
		} else {
			throw new BugException();
		}
		// A site without a root URL falls back to the default HTTPS base URL, so public GitHub
		// sites still get one.
		return urlA != null ? urlA : GitHubOAuthConfig.createDefault(UrlScheme.HTTPS).getBaseUrl();
	}
}
