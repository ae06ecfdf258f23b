/*
 * Links git remotes to configured GitLab accounts and turns the matched URL path into a
 * GitLabProjectId. createFromAccounts and findRepositoryId both go through matchSite. That method
 * sends gitlab.com URLs to the inherited findMatchingSites and checks self-managed accounts one by
 * one against their site URL. createClient builds the GitLabConfig for an account and uses the
 * gitlab.com default when the account has no URL.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GitLabConfiguration extends RepositoryMatches {
	private static final Logger2 log = Log.getLogger("norterex.gitlab.config");

	public static @Nullable GitLabConfiguration createFromAccounts(@NotNull RemoteConfig config, @NotNull Set<GitLabAccountKey> accounts, boolean force) {
		if (isDebugEnabled(force)) log.debug("Creating configuration ... ");

		List<SiteEntry> sites = new ArrayList<>();
		for (Remote remote : config.getRemotes()) {
			ResourceUri url = remote.getFetchUrl();
			if (url == null) continue;
			MatchedRepository ms = matchSite(url, accounts, force);
			if (ms == null) continue;
			sites.add(new SiteEntry(remote, ms));
		}

		// Remotes without a fetch URL or without a matching account are skipped; if none match,
		// the result is null rather than an empty configuration.
		return sites.size() > 0 ? new GitLabConfiguration(sites) : null;
	}

	public static @Nullable GitLabProjectId findRepositoryId(@NotNull ResourceUri url, @NotNull GitLabAccountKey accountKey, boolean force) {
		MatchedRepository ms = matchSite(url, Set.of(accountKey), force);
		return ms != null ? (GitLabProjectId) ms.id : null;
	}

	public static @NotNull GitLabConfig createClient(@NotNull GitLabAccount account, @NotNull HasLicenseType licenseInfo) throws GitException {
		ResourceUri url = account.getUrl();
		if (url == null) {
			return GitLabConfig.createDefault(protocolFor(account.isUseSshUrl()));
		} else {
			// Self-managed sites need a commercial license; this check runs before any certificate
			// settings are read or a config is created.
			if (!licenseInfo.getType().isCommercial()) {
				throw new GitException("The non-commercial edition does not support self-managed GitLab instances.");
			}
			String password = account.getSslClientCertificatePassword();
			return GitLabConfig.create(url, account.getCertificatePath(), password, null, protocolFor(account.isUseSshUrl()));
		}
	}

	private GitLabConfiguration(@NotNull List<SiteEntry> sites) {
		super(sites);
	}

	private static @Nullable MatchedRepository matchSite(@NotNull ResourceUri url, @NotNull Set<GitLabAccountKey> accounts, boolean force) {
		if (isDebugEnabled(force)) log.debug(" ... url = " + url);
		String urlHost = url.getHost(false);
		if (isDebugEnabled(force)) log.debug(" ... urlHost = " + urlHost);

		if (urlHost == null) {
			if (isDebugEnabled(force)) log.debug(" ... urlHost = null");
			return null;
		}

		// A URL that sameRepository treats as gitlab.com is matched only against accounts for
		// which isDotCom holds; self-managed accounts are never considered for it.
		ResourceUri dotcomUrl = ResourceUri.parse("http://gitlab.com");
		if (sameRepository(url, dotcomUrl, true)) {
			// found dotcom match
			return findMatchingSites(url, accounts, GitLabAccountKey::isDotCom, GitLabAccountKey::getAccountId, GitLabConfiguration::toRepositoryId,
					log, isDebugEnabled(force));
		}

		// Self-managed accounts are tried in the set's iteration order and the first one that
		// passes every check wins, so the returned match lists just that one account.
		for (GitLabAccountKey account : accounts) {
			if (GitLabAccountKey.isDotCom(account)) continue;
			ResourceUri siteUrl = GitLabAccountKey.getSiteUrl(account);
			if (isDebugEnabled(force)) log.debug(" ... checking site for " + siteUrl);

			if (!sameRepository(url, siteUrl, ignoreSubDomains())) {
				if (isDebugEnabled(force)) log.debug(" ... hosts not equal");
				continue;
			}

			FsPath relativePath = url.getRelativePath();
			if (relativePath == null) {
				log.debug(" ... path is null");
				continue;
			}
			FsPath urlPath = siteUrl.getRelativePath();
			if (urlPath == null) {
				log.debug(" ... urlPath is null");
				continue;
			}
			// A null result from tryResolve skips this account; otherwise the resolved path is
			// what becomes the project id.
			FsPath matchedPath = relativePath.tryResolve(urlPath);
			if (isDebugEnabled(force)) log.debug(" ... relativePath=" + matchedPath);
			if (matchedPath == null) continue;

			if (isDebugEnabled(force)) log.debug(" ... site " + account + " found.");
			GitLabProjectId id = toRepositoryId(matchedPath);
			if (id == null) {
				log.warn("Can't create repository id for path '" + matchedPath + "'");
				continue;
			}
			return new MatchedRepository(id, List.of(new SiteMatch(account, true)));
		}
		if (isDebugEnabled(force)) log.debug(" ... no site found.");
		return null;
	}

	private static boolean isDebugEnabled(boolean force) {
		// Trace logging always turns these messages on, while debug level turns them on only when
		// the caller passes force.
		return log.isTraceEnabled() || force && log.isDebugEnabled();
	}

	private static @Nullable GitLabProjectId toRepositoryId(@NotNull FsPath project) {
		String path = project.getPathString();
		// For example "group/app.git" becomes "group/app". A path that reduces to the root gives
		// null, and in the self-managed loop matchSite then logs a warning and tries the next
		// account.
		if (path.endsWith(".git")) {
			path = path.substring(0, path.length() - ".git".length());
		}

		FsPath p = FsPath.fromPath(path);
		return p.isRoot() ? null : new GitLabProjectId(p);
	}
}
