/*
 * Supplies TeamCity build states for a repository's branches. create returns null when the
 * repository, its credentials or a TeamCity config derived from them is missing. fetch requires
 * credentials to be available through a password dialog for this host, then builds a fetcher that
 * opens URLs with the proxy settings. It queries builds for the branches in sorted order and
 * returns them keyed by branch ref, with an always-empty second multimap.
 */
package norterex;

import java.io.IOException;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class TeamcityStatusProvider implements StatusSource {

  public static @Nullable TeamcityStatusProvider create(@Nullable RepositoryInfo repository, @NotNull DevOpsContext context,
                                                        @NotNull ShellScope progressMonitor) {
    if (repository == null) {
      return null;
    }

    Config config = repository.getCredentials();
    if (config == null) {
      return null;
    }

    TeamCityConfig repository1 = TeamCityConfig.fromSettings(config, context.getLicenseType());
    if (repository1 == null) {
      return null;
    }

    return new TeamcityStatusProvider(repository1, context, progressMonitor);
  }

  private final TeamCityConfig cache;
  private final DevOpsContext context;
  private final ShellScope progressMonitor;


  private TeamcityStatusProvider(TeamCityConfig cache, DevOpsContext context, ShellScope progressMonitor) {
    this.cache = cache;
    this.context = context;
    this.progressMonitor = progressMonitor;
  }

  @NotNull
  @Override
  public ResourceUri getRepository() {
    return cache.getUrl();
  }

  @NotNull
  @Override
  public Pair fetch(@NotNull Set allBranches, @NotNull Set activeBranches, @NotNull Defaults progressMonitor) throws GitException {
    // The URL is normalised with a trailing slash, and the dialog and the authenticator share that
    // form.
    String opener = DevOpsHost.ensureTrailingSlash(cache.getUrl().toString());

    DialogCreator dialogCreator = (shell, title, credentials, host) -> host.createPasswordDialog("Teamcity", opener, shell, title, credentials);
    CertificateAuthenticator auth = new CertificateAuthenticator(opener, "teamcity", "Teamcity",
                                                                       dialogCreator, context.getCredentialStore(), this.progressMonitor);

    if (!auth.isCertificateAvailable()) {
      // Missing credentials surface as Cancellation, not as a connection error.
      throw new Cancellation();
    }

    DefaultUrlOpener opener2 = new DefaultUrlOpener(context.getProxySettings(), this.progressMonitor);
    TeamCityBuildFetcher api = new TeamCityBuildFetcher(auth, cache, opener2);
    try {
      MultiMap map = MultiMap.newSetMultimap();
      // Sorting with RepoRefComparator fixes the query order, and the cast expects the branch set
      // to hold HeadInfoImpl values. Builds for the same branch ref collect under one key.
      api.findBuilds((List<HeadInfoImpl>) CollectionUtils.sortedCopy(allBranches, RepoRefComparator.INSTANCE)).stream().map((r) -> new TeamcityBuildEntry(this, r)).forEach((kr) -> map.put(kr.getBranchRef(), kr));

      return new Pair(map, MultiMap.newSetMultimap());
    } catch (IOException ex) {
      throw GitHubProviders.wrapConnectionError(ex);
    } catch (JsonCancelledException ex) {
      throw new Cancellation(ex);
    }
  }

  /**
   * Never throws: any outcome other than success, failure or pending maps to other.
   */
  static CheckState toStatus(@NotNull BuildOutcome outcome) {
    if (outcome == BuildOutcome.success) {
      return CheckState.success;
    } else if (outcome == BuildOutcome.failure) {
      return CheckState.failure;
    } else {
      return outcome == BuildOutcome.pending ? CheckState.pending : CheckState.other;
    }
  }
}
