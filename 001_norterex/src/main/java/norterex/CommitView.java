/*
 * Serves a repository's pull requests and refs over a GitHub API client that is built anew for
 * each call. Each network method wraps createSession in a fresh PullRequestClient and runs an
 * operation on it. It turns IOException into a wrapped connection error and JsonCancelledException
 * into CancelException. execute routes the operation through the PullRequestCache's runAndCache,
 * while executeReturning runs it directly. fetchState refreshes that cache and then reads the
 * author and repository info from it.
 */
package norterex;

import java.io.IOException;
import java.util.List;

import com.miratra.norterex.AppContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CommitView implements Provider {

  @NotNull
  private final RepositoryInfo repository;
  @NotNull
  private final ProviderSettings config;
  @NotNull
  private final PullRequestCache session;
  @NotNull
  private final AppContext clientFactory;
  @NotNull
  private final ShellScope progressMonitor;

  public CommitView(@NotNull RepositoryInfo repository, @NotNull ProviderSettings config, @NotNull PullRequestCache session, @NotNull AppContext clientFactory,
                                     @NotNull ShellScope progressMonitor) {

    this.repository = repository;
    this.config = config;
    this.session = session;
    this.clientFactory = clientFactory;
    this.progressMonitor = progressMonitor;
  }

  @NotNull
  @Override
  public ProviderSettings getSettings() {
    return this.config;
  }

  @NotNull
  @Override
  public RepositoryClient openClient() {
    // Delegates to the AppContext with this repository and the shared progress monitor.
    return this.clientFactory.openClient(this.repository, 0, true, this.progressMonitor);
  }

  @NotNull
  @Override
  public RefListing fetchRefs(@NotNull PullRequestQuery filter) throws GitException {
    // Inside one client execute call, the inner lambda collects the user, open pull requests, one
    // result page for filter and the branch list. It returns a further lambda that builds the
    // RefListing, and the session query of the page runs only when that lambda is called. The
    // outer result is cast, so the operation must yield a RefListing.
    RefListing refs = (RefListing)this.executeReturning(z -> {
      return z.execute((w) -> {
        AuthorName user = w.getGraphClient();
        List locations = w.listOpenPullRequests();
        SearchResult pullRequestsPage = w.fetchPage(filter, true);
        List tags = w.listBranches();
        return () -> {
          return new RefListing(user, locations, this.session.queryPullRequests(pullRequestsPage), tags);
        };
      });
    });

    return refs;
  }

  @Nullable
  @Override
  public FetchState fetchState() throws GitException {
    PullRequestClient repository = new PullRequestClient(this.config.location, this.createSession());

    try {
      // the calls below throw JsonCancelledException undeclared; this keeps the catch clause valid
      if (false) throw (JsonCancelledException) null;
      // The load-all property decides whether the refresh fetches every pull request; the cache
      // must be updated before it is read below.
      boolean full = GitHubProviders.LOAD_ALL_PROP.getValueSynchronized();
      this.session.updatePullRequests(true, full, null, repository);
      CommitDetails cache = this.session.getCache();
      AuthorName user = cache.author;
      GitHubRepositoryInfo repositoryInfo = cache.repositoryInfo;
      // Returns null when the refreshed cache still lacks either the author or the repository
      // info.
      return user != null && repositoryInfo != null ? new FetchState(PullRequestCache.listPullRequests(cache), user, repositoryInfo) : null;
    } catch (IOException ex) {
      throw GitHubProviders.wrapConnectionError(ex);
    } catch (JsonCancelledException ex) {
      throw new CancelException(ex);
    }
  }

  @Override
  public void updateRef(@NotNull CommitRef3 upstream, @Nullable CommitRef3 local) {
    // Both refs must be branches, and local may be absent, before the compare page is opened for
    // the configured location and target.
    Assertions.assertTrue(local == null || local.isBranch());
    Assertions.assertTrue(upstream.isBranch());
    PullRequestBrowser.openCompareUrl(upstream, local, this.config.location, this.config.target);
  }

  @Override
  public void fetch(@NotNull GitHubPullRequest id) throws GitException {
    // Approves the given pull request through the cached execute path.
    this.execute(cache -> {
      return cache.approvePullRequest(id);
    });
  }

  @Override
  public void push(@NotNull GitHubPullRequest info) throws GitException {
    this.execute(repository -> {
      return repository.reloadPullRequest(info);
    });
  }

  @NotNull
  private GitHubApiClient createSession() throws GitException {
    // Opens a new API connection on every call, handing over the config's close callback.
    return GitHubProviders.connectGitHub(this.config.target, this.clientFactory, this.progressMonitor, this.config.onClose);
  }

  /**
   * runAndCache's result is cast to GitHubPullRequest, so every operation passed here must produce
   * one.
   */
  private GitHubPullRequest execute(RepositoryOperation z) throws GitException {
    PullRequestClient repository = new PullRequestClient(this.config.location, this.createSession());

    try {
      // the calls below throw JsonCancelledException undeclared; this keeps the catch clause valid
      if (false) throw (JsonCancelledException) null;
      return (GitHubPullRequest)this.session.runAndCache(z, repository);
    } catch (IOException ex) {
      throw GitHubProviders.wrapConnectionError(ex);
    } catch (JsonCancelledException ex) {
      throw new CancelException(ex);
    }
  }

  /**
   * Unlike execute, this bypasses the session's runAndCache and returns the operation's raw
   * result.
   */
  private Object executeReturning(RepositoryOperation z) throws GitException {
    PullRequestClient repository = new PullRequestClient(this.config.location, this.createSession());

    try {
      // the calls below throw JsonCancelledException undeclared; this keeps the catch clause valid
      if (false) throw (JsonCancelledException) null;
      return z.run(repository);
    } catch (IOException ex) {
      throw GitHubProviders.wrapConnectionError(ex);
    } catch (JsonCancelledException ex) {
      throw new CancelException(ex);
    }
  }
}
