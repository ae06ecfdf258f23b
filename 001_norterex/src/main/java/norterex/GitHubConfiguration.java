/*
 * Matches a repository's remote fetch URLs against configured GitHub sites to get owner/repository
 * ids, and builds the OAuth configuration for a site. create walks the remotes, matchSite picks
 * the site and toRepositoryId turns the remaining URL path into a GitHubRepository. Public GitHub
 * URLs go through findMatchingSites over public sites keyed by account, while other URLs are
 * compared with each enterprise site's root URL.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GitHubConfiguration extends RepositoryMatches<GitHubSite, GitHubRepository> {

	private static final Logger2 log = Log.getLogger("norterex.github.config");

	@Nullable
	public static GitHubConfiguration create(
			@NotNull RemoteConfig remoteConfig,
			@NotNull Set<GitHubSite> sites,
			boolean verbose) {

		if (isLogging(verbose))
			log.debug("Creating configuration ... ");

		List<SiteEntry<GitHubSite, GitHubRepository>> entries = new ArrayList<>();
		// Remotes with no fetch URL or no matching site are skipped; if none match, null is
		// returned rather than an empty configuration.
		for (Remote remote : remoteConfig.getRemotes()) {
			ResourceUri url = remote.getFetchUrl();
			if (url == null) {
				continue;
			}
			MatchedRepository<GitHubSite, GitHubRepository> m = matchSite(url, sites, verbose);
			if (m == null) {
				continue;
			}
			entries.add(new SiteEntry<>(remote, m));
		}

		return entries.size() > 0 ? new GitHubConfiguration(entries) : null;
	}

	@Nullable
	public static GitHubRepository findRepository(
			@NotNull ResourceUri url,
			@NotNull GitHubSite site,
			boolean verbose) {

		// Wraps the one site in a set so lookups use the same matching path as create.
		MatchedRepository<GitHubSite, GitHubRepository> m = matchSite(url, Set.of(site), verbose);
		return m != null ? m.id : null;
	}

	@NotNull
	public static GitHubOAuthConfig createProvider(
			@NotNull GitHubAccountData provider,
			@NotNull HasLicenseType hasLicense) throws GitException {

		ResourceUri rootUrl = provider.getRootUrl();
		// No root URL means public GitHub with no license check; a set root URL is an enterprise
		// host and non-commercial licenses get a GitException.
		if (rootUrl == null) {
			GitHubOAuthConfig r = GitHubOAuthConfig.createDefault(protocolFor(provider.isUseSshUrl()));
			return r;
		} else {
			if (!hasLicense.getType().isCommercial()) {
				throw new GitException("The non-commercial edition does not support GitHub Enterprise.");
			}

			String passphrase = provider.getSslClientCertificatePassword();
			GitHubOAuthConfig r = GitHubOAuthConfig.createEnterprise(
					rootUrl,
					provider.getSslClientCertificate(),
					passphrase, null,
					protocolFor(provider.isUseSshUrl()));
			return r;
		}
	}

	@Nullable
	public static GitHubRepository repositoryFromPath(@NotNull FsPath path) {

		String[] segs = path.getSegments();
		// Only the first two segments count, so segments a, b, tree, main reduce to "a/b"; fewer
		// than two give null.
		if (segs.length < 2) {
			return null;
		}
		return toRepositoryId(FsPath.fromPath(segs[0] + "/" + segs[1]));
	}

	private GitHubConfiguration(
			@NotNull List<SiteEntry<GitHubSite, GitHubRepository>> sites) {
		super(sites);
	}

	@Nullable
	private static MatchedRepository<GitHubSite, GitHubRepository> matchSite(
			@NotNull ResourceUri url,
			@NotNull Set<GitHubSite> sites,
			boolean verbose) {

		if (isLogging(verbose))
			log.debug(" ... url = " + url);
		String urlHost = url.getHost(false);
		if (isLogging(verbose))
			log.debug(" ... urlHost = " + urlHost);
		if (urlHost == null) {
			if (isLogging(verbose))
				log.debug(" ... urlHost = null");
			return null;
		}

		boolean onPublicGitHub = sameRepository(url, ResourceUri.parse("http://github.com"), true);

		// shortcut
		if (onPublicGitHub) {
			return findMatchingSites(
					url, sites,
					t -> GitHubSite.isPublicGitHub(t),
					t -> (t).getAccount(),
					path -> toRepositoryId(path),
					log, isLogging(verbose));
		}

		// Public sites were handled by the shortcut, so only sites with their own root URL are
		// scanned, and the first that yields a repository id wins.
		for (GitHubSite site : sites) {
			if (GitHubSite.isPublicGitHub(site)) {
				continue;
			}
			ResourceUri u = GitHubSite.getRootUrl(site);
			if (isLogging(verbose))
				log.debug(" ... checking site for " + u);
			if (!sameRepository(url, u, ignoreSubDomains())) {
				if (isLogging(verbose))
					log.debug(" ... hosts not equal");
				continue;
			}

			FsPath path = url.getRelativePath();
			if (path == null) {
				log.debug(" ... path is null");
				continue;
			}
			FsPath urlPath = u.getRelativePath();
			if (urlPath == null) {
				log.debug(" ... urlPath is null");
				continue;
			}
			// Removes the site's root path from the URL path to leave the owner/repository part;
			// null means the URL is not under this root.
			FsPath relativePath = path.tryResolve(urlPath);
			if (isLogging(verbose))
				log.debug(" ... relativePath=" + relativePath);
			if (relativePath == null) {
				continue;
			}

			if (isLogging(verbose))
				log.debug(" ... site " + site + " found.");
			GitHubRepository repo = toRepositoryId(relativePath);
			if (repo == null) {
				log.warn("Can't create repository id for path '" + relativePath + "'");
				continue;
			}
			return new MatchedRepository<>(
					repo,
					List.of(new SiteMatch<>(site, true)));
		}
		if (isLogging(verbose))
			log.debug(" ... no site found.");
		return null;
	}

	private static boolean isLogging(boolean verbose) {
		// Trace level logs every time; debug level logs only when the caller asked for verbose
		// output.
		return log.isTraceEnabled() || (verbose && log.isDebugEnabled());
	}

	@Nullable
	private static GitHubRepository toRepositoryId(@NotNull FsPath next) {

		String fn = next.getPathString();
		// At most one suffix is removed, so "/a/b.wiki" becomes "/a/b" while "/a/b.wiki.git"
		// becomes "/a/b.wiki".
		if (fn.endsWith(".git"))
			fn = fn.substring(0, fn.length() - ".git".length());
		else if (fn.endsWith(".wiki"))
			fn = fn.substring(0, fn.length() - ".wiki".length());
		FsPath repoPath = FsPath.fromPath(fn);
		FsPath parent = repoPath.getParent();
		if (parent == null) {
			return null;
		}
		FsPath p2 = parent.getParent();
		// The repository's parent must sit directly under FsPath.ROOT, so deeper paths give null.
		if (!FsPath.ROOT.equals(p2)) {
			return null;
		}
		return new GitHubRepository(parent.getName(), repoPath.getName());
	}
}
