package norterex;

import com.miratra.core.prop.BooleanProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AzureDevOpsConfig extends RepositoryMatches {
  private final static Logger2 log = Log.getLogger("norterex.azure.config");

  /**
   * First path segment required in the SSH shorthand form, as in git@host:v3/org/project/repo.
   */
  private final static FsPath apiVersion = FsPath.fromPath("v3");
  public final static FsPath gitSuffix = FsPath.fromPath("_git");
  /**
   * Project segment that is replaced by the repository name on visualstudio.com hosts.
   */
  private static final FsPath defaultCollection = FsPath.fromPath("defaultcollection");
  /**
   * When false, primary and general matches for the same repository are merged instead of the
   * primary result standing alone.
   */
  private static final BooleanProperty substitutionPolicy = new AzureAutoDetectSetting();

  public static final ResourceUri devAzureHost = ResourceUri.parse("https://dev.azure.com");
  private static final ResourceUri visualStudioHost = ResourceUri.parse("https://visualstudio.com");
  public static final ResourceUri vsspsHost = ResourceUri.parse("https://app.vssps.visualstudio.com");

  /**
   * Remotes without a fetch URL or without a match are skipped without ending the scan; null comes
   * back only when no remote matched at all.
   */
  @Nullable public static AzureDevOpsConfig findConfigs(@NotNull RemoteConfig remoteConfig, @NotNull Set<AccountView> sites, boolean verbose) {
    if (isDebugEnabled(verbose)) {
      log.debug("Creating configuration ... ");
    }

    final List<SiteEntry> entries = new ArrayList<>();
    for (Remote remote : remoteConfig.getRemotes()) {
      final ResourceUri urlStr = remote.getFetchUrl();
      if (urlStr == null) {
        continue;
      }
      final MatchedRepository match = matchSites(urlStr, sites, verbose);
      if (match == null) {
        continue;
      }

      entries.add(new SiteEntry(remote, match));
    }

    return entries.size() > 0 ? new AzureDevOpsConfig(entries) : null;
  }

  /**
   * The host comparison ignores case, and a URL without a host is never an Azure host; for example
   * myorg.VisualStudio.com matches while azure.com does not.
   */
  public static boolean isAzureHost(@NotNull ResourceUri uri) {
    final String host = uri.getHost(false);
    if (host == null) {
      return false;
    }
    final String lower = host.toLowerCase();
    return Objects.equals(lower, "dev.azure.com") ||
      lower.endsWith(".visualstudio.com");
  }

  /**
   * With no logger, matchesAccountPath returns after its host check, so only the logged variant
   * also checks the path and organization.
   */
  public static boolean matchesAccount(@NotNull ResourceUri uri, @NotNull AccountView account) {
    return matchesAccountPath(uri, account, null);
  }

  public static boolean matchesAccountLogged(@NotNull ResourceUri uri, @NotNull AccountView account, @NotNull Logger2 log) {
    return matchesAccountPath(uri, account, log);
  }

  /**
   * An account without a root URL gets a trusted-server endpoint. With a root URL, a
   * non-commercial license type throws GitException before any endpoint is built. Both paths pick
   * the protocol from the account's SSH-URL setting.
   */
  public static @NotNull ProviderEndpoint createSiteLocation(@NotNull ClientAccount config, @NotNull HasLicenseType licenseType) throws GitException {
    final ResourceUri rootUrl = config.getRootUrl();
    if (rootUrl == null) {
      return ProviderEndpoint.forTrustedServer(protocolFor(config.isUseSshUrl()));
    }

    if (!licenseType.getType().isCommercial()) {
      throw new GitException("The non-commercial edition does not support self-managed Azure DevOps instances.");
    }

    final String queryPass = config.getSslClientCertificatePassword();
    return ProviderEndpoint.of(rootUrl, config.getSslClientCertificate(), queryPass, null, protocolFor(config.isUseSshUrl()));
  }

  /**
   * For example, owner value org, login name proj and display name repo give org/proj/_git/repo.
   */
  public static @NotNull FsPath getRepoPath(RepoRef repoRef) {
      return FsPath.fromPath(repoRef.getOwner2().getValue() + "/" + repoRef.getLoginName() + "/_git/" + repoRef.getDisplayName());
  }

  private AzureDevOpsConfig(@NotNull List<SiteEntry> sites) {
    super(sites);
  }

  /**
   * Each site parses the URL afresh, so a parse or host failure for one site only skips that site
   * through continue, and the result is null when no site matched or the match was ambiguous.
   */
  private static @Nullable MatchedRepository matchSites(@NotNull ResourceUri urlStr, @NotNull Set<AccountView> sites, boolean verbose) {
    if (isDebugEnabled(verbose)) {
      log.debug(" ... url = " + urlStr);
    }

    if (sites.isEmpty()) {
      if (isDebugEnabled(verbose)) {
        log.debug(" ... no site configure");
      }
      return null;
    }

    final String urlHost = urlStr.getHost(false);
    if (isDebugEnabled(verbose)) {
      log.debug(" ... urlHost = " + urlHost);
    }

    if (urlHost == null) {
      if (isDebugEnabled(verbose)) {
        log.debug(" ... urlHost = null");
      }
      return null;
    }

    final FsPath path = urlStr.getRelativePath();

    if (path == null) {
      if (isDebugEnabled(verbose)) {
        log.debug(" ... no url path.");
      }
      return null;
    }

    // Keys are repository refs, so if different sites parse the URL into different refs,
    // collectSites can detect the ambiguity.
    final Map<RepoRef, List<AccountView>> primaryMatches = new HashMap<>();
    final Map<RepoRef, List<AccountView>> generalMatches = new HashMap<>();

    for (AccountView accountView : sites) {
      // A null rootUrl means the site is checked against the public Azure hosts further down.
      final ResourceUri rootUrl = AccountView.isRootUrlMissing(accountView) ? null : AccountView.resolveRootUrl(accountView);
      final FsPath rootPath = rootUrl != null ? rootUrl.getRelativePath() : null;

      FsPath organizationPath = null;
      FsPath projectPath = null;
      FsPath repositoryPath = null;

      // A fresh cursor for each site, because every branch below consumes segments from it.
      final ResultCursor cursor = new ResultCursor(path);
      final String scheme = StringUtils.toLowerOrNull(urlStr.getScheme());
      final String user = urlStr.getUser();
      // A user with no scheme is the scp-like SSH form.
      if (scheme == null && user != null) {
        // SSH shorthand: v3/<organization>/<project>/<repository>
        if (!Objects.equals("git", user)) {
          if (isDebugEnabled(verbose)) {
            log.debug(" ... no valid user '" + user + "'");
          }
          continue;
        }

        FsPath version = cursor.next();
        if (!Objects.equals(apiVersion, version)) {
          if (isDebugEnabled(verbose)) {
            log.debug(" ... no valid SSH-version '" + version + "'");
          }
          continue;
        }

        organizationPath = cursor.next();
        projectPath = cursor.next();
        repositoryPath = cursor.next();
      } else if (Objects.equals("https", scheme) || Objects.equals("http", scheme)) {
        if (rootPath != null) {
          // the two segments before '_git' are organization and project
          FsPath current;
          // Each segment shifts project into organization, so the last two before _git survive:
          // for /tfs/coll/proj/_git/repo the loop ends with organization coll and project proj.
          for (current = cursor.next(); current != null; current = cursor.next()) {
            log.debug(" ... checking first-level '" + current + "'");
            if (Objects.equals(current, gitSuffix)) {
              break;
            }

            organizationPath = projectPath;
            projectPath = current;
          }

          // If _git never appears, current is null and repositoryPath stays null, which the check
          // after the branches rejects.
          if (current != null) {
            repositoryPath = cursor.next();
            log.debug(" ... repo '" + repositoryPath + "' found");
          }
        } else {
          // On name.visualstudio.com the organization is the host's first label, so no path
          // segment is used for it.
          boolean visualStudio = urlHost.toLowerCase().endsWith(".visualstudio.com");
          if (visualStudio) {
            final int dotIndex = urlHost.indexOf(".");
            organizationPath = FsPath.fromPath(urlHost.substring(0, dotIndex));
          } else {
            organizationPath = cursor.next();
          }

          // either <project>/_git/<repository> or _git/<repository>
          final FsPath second = cursor.next();
          if (!Objects.equals(gitSuffix, second)) {
            projectPath = second;
            final FsPath third = cursor.next();
            if (!Objects.equals(gitSuffix, third)) {
              if (isDebugEnabled(verbose)) {
                log.debug(" ... '_git' not found");
              }
              continue;
            }
          }
          repositoryPath = cursor.next();

          // With no project segment, as in dev.azure.com/org/_git/repo, the repository name also
          // serves as the project.
          if (projectPath == null) {
            projectPath = repositoryPath;
          }

          // For org.visualstudio.com/DefaultCollection/_git/repo the project would read
          // DefaultCollection, which is matched ignoring case and replaced by repo.
          if (visualStudio && projectPath != null && defaultCollection.getName().equalsIgnoreCase(projectPath.getName())) {
            if (isDebugEnabled(verbose)) {
              log.debug(" ... '" + projectPath + "' substituted by '" + repositoryPath + "'");
            }
            projectPath = repositoryPath;
          }
        }

        // Anything left after the repository segment rejects the URL for this site, in both
        // HTTP(S) variants.
        if (!cursor.source.isRoot()) {
          if (isDebugEnabled(verbose)) {
            log.debug(" ... unexpected remaining path");
          }
          continue;
        }
      } else if (Objects.equals("ssh", scheme)) {
        organizationPath = user != null ? FsPath.fromPath(user) : null;
        projectPath = cursor.next();
        if (!Objects.equals(gitSuffix, cursor.next())) {
          log.debug(" ... '_git' not found");
          continue;
        }
        repositoryPath = cursor.next();
      }

      // Unrecognized schemes fall through with all three parts null and are skipped here.
      if (organizationPath == null || projectPath == null || repositoryPath == null) {
        if (isDebugEnabled(verbose)) {
          log.debug(" ... organization/project/repo not found");
        }
        continue;
      }

      final String organization = organizationPath.getName();

      // A site with its own root URL must pass sameRepository against the URL and have a root path
      // that isUnderOrSame the URL path. A hit is always primary and uses an empty organization in
      // its ref.
      if (rootUrl != null) {
        if (!sameRepository(rootUrl, urlStr, true)) {
          if (isDebugEnabled(verbose)) {
            log.debug(" ... hosts not equal");
          }
          continue;
        }

        if (rootPath != null && rootPath.isUnderOrSame(path)) {
          if (isDebugEnabled(verbose)) {
            log.debug(" ... site for '" + rootUrl + "' found.");
          }
          primaryMatches.computeIfAbsent(new RepoRef(new CaseInsensitiveKey(""), projectPath.getName(), repositoryPath.getName()), it -> new ArrayList<>()).add(accountView);
          continue;
        }

        if (isDebugEnabled(verbose)) {
          log.debug(" ... paths not equal");
        }
        continue;
      }

      // Sites without a root URL accept only the dev.azure.com and visualstudio.com hosts. They
      // are primary when their account list contains the parsed organization, and general
      // otherwise.
      if (!sameRepository(devAzureHost, urlStr, true) && !sameRepository(visualStudioHost, urlStr, true)) {
        if (isDebugEnabled(verbose)) {
          log.debug(" ... hosts not equal");
        }
        continue;
      }

      RepoRef ref = new RepoRef(new CaseInsensitiveKey(organization), projectPath.getName(), repositoryPath.getName());
      if (accountView.getAccounts().contains(organization)) {
        if (isDebugEnabled(verbose)) {
          log.debug(" ... site for '" + organization + "' at '" + devAzureHost + "' found.");
        }
        primaryMatches.computeIfAbsent(ref, it -> new ArrayList<>()).add(accountView);
      } else {
        if (isDebugEnabled(verbose)) {
          log.debug(" ... general site at '" + devAzureHost + "' found.");
        }
        generalMatches.computeIfAbsent(ref, it -> new ArrayList<>()).add(accountView);
      }
    }

    // The boolean is true only for the primary bucket and is handed to each SiteMatch.
    final MatchedRepository primaryCollected = collectSites(primaryMatches, true, urlStr);
    final MatchedRepository generalCollected = collectSites(generalMatches, false, urlStr);
    // When both buckets name the same repository and substitution is off, the site lists are
    // joined with primary sites first. Otherwise a primary result wins over a general one, even if
    // the two name different repositories.
    if (primaryCollected != null && generalCollected != null &&
        primaryCollected.id.equals(generalCollected.id) &&
        !substitutionPolicy.getValueSynchronized()) {
      return new MatchedRepository(primaryCollected.id,
        CollectionUtils.concat(new List[]{primaryCollected.sites, generalCollected.sites}));
    } else {
      if (primaryCollected != null) {
        return primaryCollected;
      }
      if (generalCollected != null) {
        return generalCollected;
      }
    }

    if (isDebugEnabled(verbose)) {
      log.debug(" ... hosts not equal");
    }
    return null;
  }

  /**
   * An empty bucket gives null, two or more distinct refs log a warning and give null, and exactly
   * one ref yields every site filed under it. The verbose parameter goes into each SiteMatch
   * unchanged.
   */
  private static @Nullable MatchedRepository collectSites(@NotNull Map<RepoRef, List<AccountView>> primaryMatches, boolean verbose, @NotNull ResourceUri urlStr) {
    final Set<RepoRef> refs = primaryMatches.keySet();

    if (refs.isEmpty()) {
      return null;
    } else if (refs.size() >= 2) {
      log.warn("Repository id for " + urlStr + " is not unique: " + refs);
      return null;
    } else {
      final RepoRef repoRef = refs.iterator().next();
      final List<AccountView> accountViews = primaryMatches.get(repoRef);
      return new MatchedRepository(repoRef, accountViews.stream().map(it -> new SiteMatch(it, verbose)).collect(Collectors.toList()));
    }
  }

  /**
   * Sites with a root URL need an exactly equal host, and the path is taken relative to that root.
   * Sites without one accept only the public Azure hosts, ignoring case. With no logger the method
   * returns true after these checks.
   */
  private static boolean matchesAccountPath(@NotNull ResourceUri uri, @NotNull AccountView accountView, @Nullable Logger2 log) {
    final String host = uri.getHost(false);
    if (host == null) {
      return false;
    }

    final boolean isDevAzure = AccountView.isRootUrlMissing(accountView);
    final FsPath rootPath;
    if (!isDevAzure) {
      final ResourceUri accountUri = AccountView.resolveRootUrl(accountView);
      if (!Objects.equals(accountUri.getHost(false), host)) {
        return false;
      }

      rootPath = uri.relativeTo(accountUri);
    } else {
      final String lower = host.toLowerCase();
      if (!Objects.equals(lower, "dev.azure.com") && !lower.endsWith(".visualstudio.com")) {
        return false;
      }
      rootPath = uri.getRelativePath();
    }

    if (log == null) {
      return true;
    }

    if (rootPath == null) {
      log.debug("Azure account '" + accountView.getLabel() + "' does not match (no path)");
      return false;
    }

    // For dev.azure.com/org/proj/_git/repo the first segment is org, which must be in the account
    // list when the site has no root URL.
    final FsPath firstPath = rootPath.getTopLevel();
    if (firstPath == null) {
      log.debug("Azure account '" + accountView.getLabel() + "' does not match (no first level path)");
      return false;
    }

    final String first = firstPath.toRelativeString();

    // for domains with fixed organization name (e. g. dev.azure or visualstudio.com) match first url segment with organization names,
    // for standalone domains (e. g. tfs) skip this check
    final boolean result = !isDevAzure || accountView.getAccounts().contains(first);

    if (!result) {
      log.debug("Azure account '" + accountView.getLabel() + "' does not match ('" + first + "' vs. '" +
        accountView.getAccounts().stream().sorted().collect(Collectors.joining(",")) + "')");
    }

    return result;
  }

  private static boolean isDebugEnabled(boolean verbose) {
    // Trace logging always enables these messages; debug logging enables them only when the caller
    // asked for verbose output.
    return log.isTraceEnabled() || verbose && log.isDebugEnabled();
  }
}
