/*
 * A common key view over a live GitLabAccount or its GitLabAccountStorage, with static helpers
 * that read the site URL from whichever of the two is given.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GitLabAccountKey extends ProviderInfo {
	@Nullable String getAccountId();

	static boolean isDotCom(@NotNull GitLabAccountKey site) {
		if (site instanceof GitLabAccount s) {
			return s.getUrl() == null;
		}
		if (site instanceof GitLabAccountStorage s) {
			return s.getRootUrl() == null;
		}
		throw new BugException();
	}

	static ResourceUri getSiteUrl(@NotNull GitLabAccountKey site) {
		ResourceUri url;
		if (site instanceof GitLabAccount s) {
			url = s.getUrl();
		} else {
			if (!(site instanceof GitLabAccountStorage s)) {
				throw new BugException();
			}
			url = s.getRootUrl();
		}
		// A null URL means gitlab.com, so the base URL of the default HTTPS config is returned
		// instead.
		return url != null ? url : GitLabConfig.createDefault(UrlScheme.HTTPS).getBaseUrl();
	}
}
