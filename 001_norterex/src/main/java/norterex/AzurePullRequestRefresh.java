/*
 * Runs the full Azure DevOps pull request refresh for a cached project and provides helpers for
 * looking up configuration and listing pull requests that AzureProjectRefresh also uses. execute
 * works in three phases. First it opens a session per configured repository to collect repository
 * ids and per-repository info. Next it reads incoming and outgoing pull requests of the selected
 * repositories and updates the cache selection. Last it reads comment threads for pull requests
 * known locally and updates the cache refs. refreshAll runs after the second and third phases even
 * on failure, and the messages of all failures are joined into one error text on the cache.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiFunction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AzurePullRequestRefresh extends AbstractSyncPanel {
   private static final Logger2 refresh = Log.getLogger("norterex.azure.log.refresh");
   private static final IntegerProperty pullRequestPageLimitProp = new PullRequestPageLimitProp();
   private static final IntegerProperty commentPageLimitProp = new CommentPageLimitProp();
   private final AzureRefIndex cache;
   private final Set repositories;
   private final RepositoryClientFactory policy;
   private final ServiceLocator settings;
   private final ShellScope context;
   private final boolean interactive;
   /**
    * Starts equal to interactive and is cleared after the first error dialog, so one instance
    * shows at most one dialog.
    */
   private boolean showFailureDialog;

   /**
    * Returns null when the project has no configuration, showing a warning only if interactive is
    * true.
    */
   @Nullable
   public static AzureDevOpsConfig resolveConfiguration(@NotNull SourceSelection project, @NotNull ServiceLocator services, boolean interactive, @NotNull ShellScope context) {
      AzureDevOpsConfig config = AzureDevOpsTask.findConfiguration(project, services);
      if (config == null) {
         refresh.debug("Configuration is null.");
         if (interactive) {
            MessageDialogs.showWarningLater("sgAzureRefreshNotConfigured", "Azure DevOps",
                  "Azure DevOps is not configured.", "You can configure your Azure DevOps account in the Preferences.",
                  false, context, new ComponentKind[0]);
         }

         return null;
      } else {
         return config;
      }
   }

   /**
    * Lists pull requests up to the page limit setting. Each list handed to the callback is wrapped
    * and forwarded to processor when one is given, and the final items are wrapped again for the
    * returned result, together with the service's flag.
    */
   @NotNull
   public static SearchResult readPullRequests(PullRequestService service, @Nullable PullRequestsListener processor)
         throws IOException, JsonCancelledException {
      RepoRef repository = service.getRepository();
      SearchResult result = service.listPullRequests(pullRequestPageLimitProp.getValue(), (list) -> {
         if (processor != null) {
            processor.notifyPullRequestsRead(wrapPullRequests(repository, list));
         }

      });
      return new SearchResult(wrapPullRequests(repository, result.getItems()), result.getFlag());
   }

   public AzurePullRequestRefresh(@NotNull AzureRefIndex cache, boolean interactive, @Nullable Set repositories,
         @NotNull RepositoryClientFactory policy, @NotNull PullRequestRefresher resolver,
         @NotNull ServiceLocator settings, @NotNull ShellScope context) {
      super(cache, resolver);
      this.cache = cache;
      this.interactive = interactive;
      this.showFailureDialog = interactive;
      this.repositories = repositories;
      this.policy = policy;
      this.settings = settings;
      this.context = context;
   }

   @Override
   public void execute(@NotNull TextSink sink, @NotNull Flag cancellation) throws CancelledException4 {
      SourceSelection project = this.cache.getRepository();
      Object oldConfig;
      Set oldRepos;
      Set oldPulls;
      // The configuration, repositories and pull requests are read together under the cache lock
      // so they form one consistent snapshot.
      synchronized (this.cache) {
         oldConfig = this.cache.getEnvironment();
         oldRepos = this.cache.getSelectedRefs();
         oldPulls = this.cache.getPulls();
      }

      // Clearing the error first means a run without failures leaves no old error text behind.
      this.cache.setError(null);
      List branchInfos = new ArrayList();
      Map additionalInfo = new HashMap();
      StringBuilder reportedFailures = new StringBuilder();

      // Phase one: the session's second element is kept per repository as additional info for the
      // later ref updates.
      for (RepoRef repository : (List<RepoRef>) RepositoryMatches.repositoryIds((AzureDevOpsConfig) oldConfig)) {
         refresh.debug("Creating RepositoryAPI for " + repository);

         try {
            Pair session = AzureDevOpsTask.createSession(this.interactive, this.settings,
                  project, repository, this.context);
            branchInfos.add(repository);
            additionalInfo.put(repository, (String) session.second);
         } catch (Cancellation e) {
            refresh.debug(" ... cancelled");
            return;
         } catch (GitException | IOException e) {
            // reportFailure returns false, so any failure here ends execute before any pull
            // requests are read.
            if (!reportFailure(e, reportedFailures, this.cache)) {
               refresh.debug(" ... " + e.getMessage());
               return;
            }
         }
      }

      MultiMap incoming = MultiMap.newSetMultimap();
      MultiMap outgoing = MultiMap.newSetMultimap();
      MultiMap legacy = MultiMap.newSetMultimap();
      reconcileExisting(branchInfos, oldRepos, oldPulls, incoming, outgoing, legacy, refresh);
      DelegatingEnvironmentProvider environment = new DelegatingEnvironmentProvider(this.settings.getBranchManager(),
            false, this.context);

      Set repositories;
      try {
         // Without an explicit selection, every repository that opened a session in phase one is
         // refreshed; this set also limits which repositories get comments read later.
         repositories = this.repositories != null ? this.repositories : new HashSet(branchInfos);

         for (RepoRef repository : (Set<RepoRef>) repositories) {
            refresh.info("Refreshing repository '" + repository + "'.");
            // Drop previously read data of this repository before reading it again.
            incoming.removeAll(repository);
            legacy.removeAll(repository);

            try {
               Pair session = AzureDevOpsTask.createSession(this.interactive,
                     this.settings, project, repository, this.context);
               PullRequestService service = (PullRequestService) session.first;
               sink.setText("Reading repository info from '" + repository.getOwner() + "'.");
               // The repository info supplies the parent repository whose pull requests are
               // checked for outgoing ones.
               RepoBinding repoInfo = service.fetchRepositoryInfo();
               // Checking cancellation between server calls lets a cancel take effect before the
               // remaining reads.
               CancelledException4.throwIfRaised(cancellation);
               incoming.removeAll(repository);
               sink.setText("Reading incoming pull requests from '" + repository.getOwner() + "'.");
               SearchResult result = readPullRequests(service, null);
               incoming.putAll(repository, result.getItems());
               CancelledException4.throwIfRaised(cancellation);
               sink.setText("Reading outgoing pull requests from '" + repository.getOwner() + "'.");
               SearchResult outgoingResult = readOutgoingPullRequests(repoInfo, service);
               incoming.putAll(repository, outgoingResult.getItems());
               CancelledException4.throwIfRaised(cancellation);
               // Rebuilds a pull request with a given direction, keeping its repository and data;
               // it is passed to mergeDirections.
               BiFunction<AzurePullRequest, Direction, AzurePullRequest> merger = (p, d) -> {
                  return AzurePullRequest.create((RepoRef) p.getRepository(), d, (CommitInfo) p.getEdge());
               };

               // The combined flag is true if either the incoming or the outgoing listing reported
               // its flag.
               this.cache.updateSelection(mergeDirections(incoming, branchInfos, merger),
                     result.getFlag() || outgoingResult.getFlag(), this.policy);
               CancelledException4.throwIfRaised(cancellation);
            } catch (JsonCancelledException | Cancellation e) {
               refresh.error(e.getMessage(), e);
               return;
            } catch (IOException | GitException e) {
               // The failed repository's partial entries are dropped before the failure is
               // reported.
               incoming.removeAll(repository);
               legacy.removeAll(repository);
               if (!reportFailure(e, reportedFailures, this.cache)) {
                  return;
               }
            }
         }
      } finally {
         // Runs on every exit from the read phase, including the early returns and exceptions.
         this.refreshAll();
      }

      CancelledException4.throwIfRaised(cancellation);

      try {
         int commitPageLimit = commentPageLimitProp.getValue();
         boolean hasComments = false;
         Map<Sha1Digest, PullRequestRef> pullRefs = this.cache.getPullRequests();
         // A limit below one disables reading the pull request comments.
         if (commitPageLimit >= 1) {
            MultiMap pullRequestComments = MultiMap.newDefaultMultimap();
            Map<CommitInfo, Sha1Digest> overrides = new HashMap();

            // Comments are read only for pull requests that exist locally, were found on the
            // server and belong to a refreshed repository; they are grouped per repository.
            for (Sha1Digest key : pullRefs.keySet()) {
               PullRequestRef pullRequestRef = pullRefs.get(key);
               AzurePullRequest pullRequest = (AzurePullRequest) HostingDataCache.findRelation(this.cache, pullRequestRef.getKey());
               if (pullRequest == null) {
                  refresh.warn("Pull request '" + pullRequestRef.getVersion()
                        + "' present locally, but not on the Azure DevOps server.");
               } else {
                  RepoRef repo = (RepoRef) pullRequest.getRepository();
                  if (repositories.contains(repo)) {
                     CommitInfo pullRequestCommit = (CommitInfo) pullRequest.getEdge();
                     pullRequestComments.put(repo, pullRequestCommit);
                     // The local head commit of each pull request is passed to its thread request.
                     overrides.put(pullRequestCommit, pullRequestRef.getHeadCommit());
                  }
               }
            }

            // Each repository opens a fresh session for comment threads, and its info replaces the
            // entry recorded in phase one.
            for (RepoRef repo : (Set<RepoRef>) pullRequestComments.keys()) {
               legacy.removeAll(repo);
               Pair session = AzureDevOpsTask.createSession(this.interactive,
                     this.settings, project, repo, this.context);
               PullRequestService pullRequestService = (PullRequestService) session.first;
               additionalInfo.put(repo, (String) session.second);

               for (CommitInfo pullRequestCommit : (Set<CommitInfo>) pullRequestComments.get(repo)) {
                  sink.setText("Reading pull request comments for #" + pullRequestCommit.getTimestamp()
                        + " from '" + repo.getOwner() + "'.");
                  CacheKey key = pullRequestService.fetchThreads(pullRequestCommit,
                        overrides.get(pullRequestCommit), commitPageLimit);
                  // Each thread fetch returns two lists, both added to legacy, and a flag;
                  // hasComments stays true once any fetch reports it.
                  hasComments |= Assertions.requireNotNull((Boolean) key.third);
                  legacy.putAll(repo,
                        new ArrayList((Collection) Assertions.requireNotNull((List) key.first)));
                  legacy.putAll(repo,
                        new ArrayList((Collection) Assertions.requireNotNull((List) key.second)));
               }

               // The cache refs are updated after each repository, so comments of earlier
               // repositories appear before later ones finish.
               this.cache.updateRefs(collectPullRequests(legacy, outgoing), additionalInfo, true,
                     hasComments || this.cache.isShowClosed(), environment);
            }
         }

         // Final update from legacy alone, using the cache's current loaded and show-closed
         // states; it also runs when comment reading is disabled.
         this.cache.updateRefs(collectPullRequests(legacy, MultiMap.newSetMultimap()), additionalInfo,
               this.cache.isLoaded(), this.cache.isShowClosed(), environment);
      } catch (JsonCancelledException e) {
         refresh.error(e.getMessage(), e);
         return;
      } catch (GitException | IOException e) {
         if (!reportFailure(e, reportedFailures, this.cache)) {
            return;
         }
      } finally {
         this.refreshAll();
      }

   }

   /**
    * Logs the exception, appends its message and a newline to the failure text of this run and
    * stores the whole text as the cache error. With two failures the error reads "msgA\nmsgB\n".
    * The dialog shows only the first time. It returns false.
    */
   private boolean reportFailure(Exception exception, StringBuilder reportedFailures, AzureRefIndex cache) {
      String displayText = exception.getMessage();
      refresh.error(displayText, exception);
      reportedFailures.append(exception.getMessage());
      reportedFailures.append("\n");
      cache.setError(reportedFailures.toString());
      if (this.showFailureDialog) {
         MessageDialogs.showErrorLater("sgAzureRefreshFailed", "Azure DevOps", "Refresh failed.",
               reportedFailures.toString(), false, this.context, new ComponentKind[] { ComponentKind.dialogFutherInformation });
         this.showFailureDialog = false;
      }

      return false;
   }

   /**
    * Direction is inout when the pull request's repository id equals repository, otherwise in.
    * Example: a pull request from repository A into A is inout, while one from another repository
    * into A is in.
    */
   private static List wrapPullRequests(RepoRef repository, List items) {
      List<AzurePullRequest> retval = new ArrayList();

      for (CommitInfo pullRequest : (List<CommitInfo>) items) {
         retval.add(
               AzurePullRequest.create(repository, Objects.equals(pullRequest.getRepository().getRepositoryId(), repository) ? Direction.inout : Direction.in, pullRequest));
      }

      return retval;
   }

   @NotNull
   private static Collection collectPullRequests(@NotNull MultiMap incoming, @NotNull MultiMap outgoing) {
      Set incomingKeys = new HashSet();
      HashSet result = new HashSet();

      for (RepoRef repository : (Set<RepoRef>) incoming.keys()) {
         for (AbstractRevision value : (Set<AbstractRevision>) incoming.get(repository)) {
            result.add(value);
            incomingKeys.add(value.getRepository());
         }
      }

      // Outgoing entries are only added where no incoming entry has the same key.
      for (RepoRef repository : (Set<RepoRef>) outgoing.keys()) {
         for (AbstractRevision value : (Set<AbstractRevision>) outgoing.get(repository)) {
            if (!incomingKeys.contains(value.getRepository())) {
               result.add(value);
            }
         }
      }

      return result;
   }

   /**
    * Lists pull requests of the parent repository and keeps those coming from this repository,
    * marked out against the service's repository. It returns an empty result with a false flag
    * when there is no parent, no service for it, or the read fails; an IO failure is only logged
    * as a warning.
    */
   private static SearchResult readOutgoingPullRequests(RepoBinding repoInfo, PullRequestService pullRequestService) throws JsonCancelledException {
      RepoRef repoId = repoInfo.getFork();
      if (repoId == null) {
         return new SearchResult(Collections.emptyList(), false);
      } else {
         PullRequestService outgoingPullRequestService = pullRequestService.forRepository(repoId);
         if (outgoingPullRequestService == null) {
            return new SearchResult(Collections.emptyList(), false);
         } else {
            List retval = new ArrayList();

            SearchResult result;
            try {
               result = outgoingPullRequestService.listPullRequests(pullRequestPageLimitProp.getValue(), null);
            } catch (IOException e) {
               refresh.warn("Could not read outgoing pull requests to parent '" + repoId + "': " + e.getMessage());
               return new SearchResult(Collections.emptyList(), false);
            }

            // Keep only the parent's pull requests that come from this repository.
            for (CommitInfo pullRequest : (List<CommitInfo>) result.getItems()) {
               if (Objects.equals(repoInfo.getRepo(), pullRequest.getRepository().getRepositoryId())) {
                  retval.add(AzurePullRequest.create(pullRequestService.getRepository(), Direction.out, pullRequest));
               }
            }

            return new SearchResult(retval, result.getFlag());
         }
      }
   }
}
