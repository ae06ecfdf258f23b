/*
 * Supplies Jenkins build states for a repository's branches as StatusCheck entries. create returns
 * null unless the repository, its credentials and a Jenkins config derived from them with the
 * license type all exist. fetch requires an available certificate, then takes a fetcher from the
 * shared map keyed by repository root or creates a new one. The builds are grouped by branch ref
 * in a set multimap, and the second multimap of the returned pair is always empty.
 */
package norterex;

import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class JenkinsStatusProvider implements StatusSource {

  public static @Nullable JenkinsStatusProvider create(@Nullable RepositoryInfo repository, @NotNull Map shared,
                                                       @NotNull DevOpsContext context, @NotNull ShellScope progressMonitor) {
    if (repository == null) {
      return null;
    }

    Config config = repository.getCredentials();
    if (config == null) {
      return null;
    }

    // A null result means these credentials hold no usable Jenkins configuration for this license
    // type.
    JenkinsConfig repository1 = JenkinsConfig.fromSettings(config, context.getLicenseType());
    if (repository1 == null) {
      return null;
    }

    return new JenkinsStatusProvider(repository.getRootPath(), repository1, context, shared, progressMonitor);
  }

  private final Path path;
  private final JenkinsConfig repository;
  @NotNull
  private final Map cache;
  @NotNull
  private final DevOpsContext context;
  private final ShellScope settings;

  private JenkinsStatusProvider(Path path, JenkinsConfig repository, @NotNull DevOpsContext context, @NotNull Map cache, ShellScope settings) {
    this.path = path;
    this.repository = repository;
    this.context = context;
    this.cache = cache;
    this.settings = settings;
  }

  @NotNull
  @Override
  public ResourceUri getRepository() {
    return repository.getServerUrl();
  }

  @NotNull
  @Override
  public Pair fetch(@NotNull Set allBranches, @NotNull Set activeBranches, @NotNull Defaults progressMonitor) throws CancelException, Cancellation {
    // The server URL is normalised with a trailing slash, and the certificate dialog and the
    // authenticator both use that form.
    String serverUrl = DevOpsHost.ensureTrailingSlash(repository.getServerUrl().toString());

    DialogCreator dialogCreator = (shell, title, credentials, host) -> host.createCertificateDialog("Jenkins", serverUrl, shell, title, credentials);
    CertificateAuthenticator auth = new CertificateAuthenticator(DevOpsHost.ensureTrailingSlash(repository.getServerUrl().toString()),
                                                                       "jenkins", "Jenkins", dialogCreator,
                                                                       context.getCredentialStore(), settings);

    // A missing certificate surfaces as CancelException rather than a connection error.
    if (!auth.isCertificateAvailable()) {
      throw new CancelException();
    }

    Pair pair;
    // Lookup and fetch both run while holding the shared map's lock, so providers that share the
    // map fetch one at a time.
    synchronized (cache) {
      // Use the fetcher from the shared map if there is one.
      JenkinsBuildFetcher api = (JenkinsBuildFetcher)cache.get(path);

      if (api == null) {
        api = JenkinsBuildFetcher.create((ReusableThreadPool)context.getExecutor());
      }

      MultiMap map = MultiMap.newSetMultimap();
      // Each branch name goes through toBranchRef into a set, so duplicate refs collapse; each
      // build is keyed by its ref, and several builds on one ref accumulate in the set multimap.
      api.fetchBuilds(repository, auth, (Set)((Set<String>)allBranches).stream().map(JenkinsClient::toBranchRef).collect(Collectors.toSet()), progressMonitor).forEach((k) -> map.put(k.getRef(), new JenkinsBuildEntry(this, k)));

      pair = new Pair(map, MultiMap.newSetMultimap());
    }

    return pair;
  }

  /**
   * Maps each of the four known build statuses to its CheckState; any other value throws
   * BugException.
   */
  static CheckState toStatus(@NotNull BuildStatus status) {
    if (status == BuildStatus.success) {
      return CheckState.success;
    } else if (status == BuildStatus.failure) {
      return CheckState.failure;
    } else if (status == BuildStatus.pending) {
      return CheckState.pending;
    } else {
      if (status == BuildStatus.other) {
        return CheckState.other;
      } else {
        throw new BugException();
      }
    }
  }
}
