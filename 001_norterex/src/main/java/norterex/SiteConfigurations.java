package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SiteConfigurations extends RepositoryMatches {

//
// Logger
//

  private static final Logger2 log = Log.getLogger("norterex.stash.config");


  /**
   * Returns null rather than an empty configuration when no remote matches a site.
   */
  @Nullable
  public static SiteConfigurations createFromRepositories(@NotNull final RemoteConfig remoteConfig, @NotNull final Set<StashAccountInfo> stashSites, final boolean debug) {

//
// Try to create configuration
//

    if (debug && log.isDebugEnabled()) {
      log.debug("Creating configuration ... ");
    }

    final List<SiteEntry> list = new ArrayList<>();

//
// Check git remotes to find matching repositories
//

    for (final Remote remote : remoteConfig.getRemotes()) {
      final ResourceUri url = remote.getFetchUrl();
      // Remotes without a fetch URL cannot be matched and are skipped.
      if (url == null) {
        continue;
      }

      final MatchedRepository matchedRepository = matchRepositoryLink(url, stashSites, debug);
      if (matchedRepository == null) {
        continue;
      }

      list.add(new SiteEntry(remote, matchedRepository));
    }

    // A remote appears at most once; each match carries its single site.
    return list.size() > 0 ? new SiteConfigurations(list) : null;
  }


  @Nullable
  public static BitbucketServerRepositoryId findRepositoryId(final @NotNull ResourceUri url, final @NotNull Set<StashAccountInfo> accounts, boolean debug) {
    final MatchedRepository matchedRepository = matchRepositoryLink(url, accounts, debug);
    // Null when the URL matches no site or its path has no parent folder.
    return matchedRepository != null ? (BitbucketServerRepositoryId) matchedRepository.id : null;
  }


  /**
   * Finds a NorteRex site for the specified URL.
   *
   * The site contains the (relative!) path and the associated account/site data.
   *
   * @param url Remote URL
   * @param accounts NorteRex site/account information
   * @param debug Debug flag
   * @return Tuple of path and site or null. <path> is the remote path (normally the part of the URL after the NorteRex site)
   */
  @Nullable
  public static Pair<FsPath, StashAccountInfo> findSiteForUrl(@NotNull final ResourceUri url, @NotNull final Set<StashAccountInfo> accounts, boolean debug) {
//
// For a Stash site www.example.com:8999/jira with a repo jira/norterex/norterex.git
//
// the remote URL can look like:
//
// https://www.example.com:8999/jira/scm/jira/norterex/norterex.git
// git://www.example.com/jira/norterex/norterex.git
// ssh://git@www.example.com/jira/norterex/norterex.git
// norterex@www.example.com:jira/norterex/norterex.git
//

    if (debug && log.isDebugEnabled()) {
      log.debug(" ... url = " + url);
    }

    // Without a host nothing can be compared with a site's root URL.
    final String urlHost = url.getHost(false);
    if (debug && log.isDebugEnabled()) {
      log.debug(" ... urlHost = " + urlHost);
    }

    if (urlHost == null) {
      if (debug && log.isDebugEnabled()) {
        log.debug(" ... urlHost = null");
      }
      return null;
    }

    for (final StashAccountInfo info : accounts) {
      final ResourceUri rootUrl = info.getRootUrl();
      if (rootUrl == null) {
        if (debug && log.isDebugEnabled()) {
          log.debug(" ... no root URL configured");
        }
        continue;
      }
      if (debug && log.isDebugEnabled()) {
        log.debug(" ... checking site for " + rootUrl);
      }

      // The first site whose host matches and yields a path wins, so set iteration order decides
      // between overlapping sites.
      if (!sameRepository(url, rootUrl, ignoreSubDomains())) {
        if (debug && log.isDebugEnabled()) {
          log.debug(" ... hosts not equal");
        }
        continue;
      }

      // SSH paths are taken as-is, with no site root prefix removed, since the remote path does
      // not repeat it.
      if ("ssh".equalsIgnoreCase(url.getScheme())) {

        final FsPath relativePath = url.getRelativePath();
        if (relativePath == null) {
          // Logged without the debug check, unlike the other messages.
          log.debug(" ... SSH url, path is null");
          continue;
        }
        if (debug && log.isDebugEnabled()) {
          log.debug(" ... SSH url, path=" + relativePath);
        }
        return new Pair<>(relativePath, info);

      } else {
        final FsPath path = url.getRelativePath();
        if (path == null) {
          log.debug(" ... path is null");
          continue;
        }

        final FsPath rootUrlPath = rootUrl.getRelativePath();
        if (rootUrlPath == null) {
          log.debug(" ... rootUrlPath is null");
          continue;
        }
        // Null when the URL path does not lie under the site's root path; that site is then
        // skipped.
        final FsPath relativePath = path.tryResolve(rootUrlPath);
        if (debug && log.isDebugEnabled()) {
          log.debug(" ... relativePath=" + relativePath);
        }
        if (relativePath == null) {
          continue;
        }

        if (debug && log.isDebugEnabled()) {
          log.debug(" ... site " + info + " found.");
        }
        return new Pair<>(relativePath, info);
      }

    }
    if (debug && log.isDebugEnabled()) {
      log.debug(" ... no site found.");
    }
    return null;
  }


  @NotNull
  public static BitbucketServerConfig createConfiguration(@NotNull final StashSettings settings, @NotNull final HasLicenseType license) throws GitException {
    // Throws if the settings hold no root URL.
    final ResourceUri baseUrl = Assertions.requireNotNull(settings.getRootUrl());
    final String password = settings.getSslClientCertificatePassword();
    // The certificate password is passed as the label and the account's clone protocol as the
    // credentials; the license check happens in create.
    return BitbucketServerConfig.create(baseUrl, settings.getSslClientCertificate(), password,
                              protocolFor(settings.isUseSshUrl()), license);
  }


  private SiteConfigurations(@NotNull final List<SiteEntry> list) {
    super(list);
  }


  /**
   * Matches a remote URI to the repository.
   *
   * @param remoteUri Remote URI
   * @param stashSites A set of all configured Stash sites
   * @param debug Debug mode flag
   * @return Matched repository or null if no match is found.
   */
  @Nullable
  private static MatchedRepository matchRepositoryLink(@NotNull final ResourceUri remoteUri,
                                                       @NotNull final Set<StashAccountInfo> stashSites, final boolean debug) {
    if (debug && log.isDebugEnabled()) {
      log.debug(" for " + remoteUri);
    }
//
// Try to find the site
//

    final Pair<FsPath, StashAccountInfo> siteEntry = findSiteForUrl(remoteUri, stashSites, debug);

    if (siteEntry == null) {
      if (debug && log.isDebugEnabled()) {
        log.debug(" ... null");
      }
      return null;
    }

    final StashAccountInfo site = siteEntry.second;
    String relativeString = siteEntry.first.getPathString();

    if (debug && log.isDebugEnabled()) {
      log.debug(" ... site=" + site);
      log.debug(" ... relativeString=" + relativeString);
    }

    // Only a trailing ".git" is removed, so "proj/repo.git" gives slug "repo".
    if (relativeString.endsWith(".git")) {
      relativeString = relativeString.substring(0, relativeString.length() - ".git".length());
    }

    final BitbucketServerRepositoryId repositoryId = repositoryIdFromPath(FsPath.fromPath(relativeString));
    if (debug && log.isDebugEnabled()) {
      log.debug(" ... repositoryId=" + repositoryId);
    }
    if (repositoryId == null) {
      return null;
    }
//
// Return the result
//
    return new MatchedRepository(repositoryId, List.of(new SiteMatch(site, false)));
  }


  @Nullable
  private static BitbucketServerRepositoryId repositoryIdFromPath(@NotNull final FsPath repositoryPath) {
    // A one-segment path has no parent and yields no id: "repo" gives null, while "proj/repo"
    // gives owner "proj", slug "repo".
    final FsPath ownerResources = repositoryPath.getParent();
    if (ownerResources == null) {
      return null;
    }
    return new BitbucketServerRepositoryId(ownerResources.getName(), repositoryPath.getName());
  }

}
