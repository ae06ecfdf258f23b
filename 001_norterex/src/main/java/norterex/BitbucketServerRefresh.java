/*
 * Synchronises the cached Bitbucket Server pull request data for a repository. execute first opens
 * a session per configured repository. It then reconciles the old cache state, and for each
 * selected repository fetches its own pull requests (with fork sources resolved via ls-remote) and
 * outgoing ones found on the parent, merging them into the store's selection. A second phase
 * fetches activities and file changes for each locally known pull request and writes them with
 * updateRefs. Failures are collected into one error text on the store, and the first one stops the
 * run; refreshAll runs after each phase even on exit.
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

public class BitbucketServerRefresh extends AbstractSyncPanel {
  private static final Logger2 LOG = Log.getLogger("norterex.stash.log.refresh");
  /**
   * Page count for pull request listings, minimum 1 and default 3, read at each fetch.
   */
  private static final IntegerProperty PAGE_LIMIT_PROPERTY = new PullRequestPageLimitProperty();
  /**
   * Page count for comment activities; any value below 1 skips the whole comment phase.
   */
  private static final IntegerProperty COMMENT_PAGE_LIMIT_PROPERTY = new PullRequestCommentPageLimitProperty();

  /**
   * Returns the site configuration for the source, or null after logging and, when
   * createdPrivately is true, scheduling a not-configured warning.
   */
  @Nullable
  public static SiteConfigurations getConfiguration(
    @NotNull SourceSelection source,
    @NotNull ServiceLocator locator,
    boolean createdPrivately,
    @NotNull ShellScope scope) {
    final SiteConfigurations configurations = StashActionBase.findConfiguration(source, locator);
    if (configurations == null) {
      LOG.debug("Configuration is null.");

      if (createdPrivately) {
        MessageDialogs.showWarningLater(
          "sgStashaRefreshNotConfigured",
          "Bitbucket Server",
          "Bitbucket Server is not configured.",
          "You can configure your Bitbucket Server account in the Preferences.",
          false,
          scope);
      }

      return null;
    }

    return configurations;
  }

  @NotNull
  public static SearchResult fetchPullRequests(BitBucketPullRequestService service, @Nullable PullRequestListCallback callback) throws IOException {
    final BitbucketServerRepositoryId id = service.getRepository();
    final SearchResult result = service.getPullRequests(PAGE_LIMIT_PROPERTY.getValue(), list -> {
      if (callback != null) {
        callback.accept(toRoleItems(id, list));
      }
    });

    return new SearchResult(toRoleItems(id, result.getItems()), result.getFlag());
  }

  private final BitbucketServerCache store;
  private final boolean fullRefresh;
  private final Set repositoryFilter;
  private final RepositoryClientFactory scope;
  /**
   * True only for full refreshes, and cleared after the first error dialog.
   */
  private boolean showFailureDialog;
  private final ServiceLocator configStore;
  private final ShellScope owner;

  public BitbucketServerRefresh(
    @NotNull BitbucketServerCache store,
    boolean fullRefresh,
    @Nullable Set repositoryFilter,
    @NotNull RepositoryClientFactory scope,
    @NotNull PullRequestRefresher refresher,
    @NotNull ServiceLocator configStore,
    @NotNull ShellScope owner) {

    // The store and refresher go to the base panel, whose refreshAll is called after each phase.
    super(store, refresher);

    this.store = store;
    this.fullRefresh = fullRefresh;
    this.showFailureDialog = fullRefresh;
    this.repositoryFilter = repositoryFilter;
    this.scope = scope;
    this.configStore = configStore;
    this.owner = owner;
  }

  @Override
  public void execute(@NotNull TextSink output, @NotNull Flag cancel) throws CancelledException4 {
    final SourceSelection repository = store.getRepository();
    final SiteConfigurations configurations;
    final Set oldRepositories;
    final Set oldStale;

    // Environment, selected refs and pulls are read together under the store lock so they form one
    // consistent snapshot.
    synchronized (store) {
      configurations = (SiteConfigurations) store.getEnvironment();
      oldRepositories = store.getSelectedRefs();
      oldStale = store.getPulls();
    }

    // Clears any error from an earlier run; handleFailure sets it again as failures occur.
    store.setError(null);

    final List repositories = new ArrayList();
    // mapping of repositoryId to repositoryName
    Map repositoryNames = new HashMap();

    final StringBuilder errorMessage = new StringBuilder();
    // Only repositories whose session opens are added to repositories, and their display names
    // come from the session pair's second element.
    for (final BitbucketServerRepositoryId repositoryId : (List<BitbucketServerRepositoryId>)SiteConfigurations.repositoryIds(configurations)) {
      LOG.debug("Creating RepositoryAPI for " + repositoryId);
      final Pair p;
      try {
        p = StashActionBase.createStashSession(fullRefresh, configStore, repository, repositoryId, owner);
        repositories.add(repositoryId);
        repositoryNames.put(repositoryId, p.second);
      } catch (Cancellation e) {
        LOG.debug(" ... cancelled");
        return;
      } catch (GitException e) {
        // handleFailure always returns false, so any session failure ends execute here.
        if (!handleFailure(e, errorMessage, store)) {
          LOG.debug(" ... " + e.getMessage());
          return;
        }
      }
    }

    final MultiMap incomingItems = MultiMap.newSetMultimap();
    final MultiMap outgoingItems = MultiMap.newSetMultimap();
    final MultiMap updatedItems = MultiMap.newSetMultimap();

    // Seeds the three multimaps from the previous selection and pulls before fresh data replaces
    // entries per repository.
    reconcileExisting(repositories, oldRepositories, oldStale,
                      incomingItems, outgoingItems, updatedItems,
                      LOG);

    final DelegatingEnvironmentProvider envProvider = new DelegatingEnvironmentProvider(configStore.getBranchManager(), false, owner);

    final Set ids;
    try {
      final ClientContext clientEnv = envProvider.createClientEnvironmentGlobals();

      // Without a filter only repositories with a working session are refreshed; a given filter is
      // used as is.
      ids = this.repositoryFilter == null
            ? new HashSet(repositories)
            : this.repositoryFilter;

      for (final BitbucketServerRepositoryId id : (Set<BitbucketServerRepositoryId>)ids) {
        LOG.info("Refreshing repository '" + id + "'.");

        incomingItems.removeAll(id);

        try {
          // the service calls below throw JsonCancelledException undeclared; this keeps the catch clause valid
          if (false) throw (JsonCancelledException) null;
          final BitBucketPullRequestService service = (BitBucketPullRequestService)StashActionBase.createStashSession(fullRefresh, configStore, repository, id, owner).first;

          output.setText("Reading repository info from '" + id.getOwner() + "'.");
          // The repository info is needed later by fetchOutgoing to find the parent repository.
          final BitbucketServerRepositoryChoice repositoryInfo = service.fetchRepository();

          CancelledException4.throwIfRaised(cancel);

          incomingItems.removeAll(id);
          output.setText("Reading incoming pull requests from '" + id.getOwner() + "'.");
          final SearchResult incomingSearch = fetchPullRequests(service, null);
          // Incoming pull requests are passed through resolveForkSources so that matching ones
          // point at the fork URL and the pull request source ref.
          incomingItems.putAll(id, resolveForkSources(incomingSearch, repository.getSource(), clientEnv, configurations).getItems());

          CancelledException4.throwIfRaised(cancel);

          output.setText("Reading outgoing pull requests from '" + id.getOwner() + "'.");
          final SearchResult outgoingSearch = fetchOutgoing(repositoryInfo, service);
          incomingItems.putAll(id, outgoingSearch.getItems());

          CancelledException4.throwIfRaised(cancel);

          // Rebuilds a reference with the same repository and pull request but a new direction,
          // for use by mergeDirections.
          final BiFunction<BitbucketServerPullRequestReference, Direction, BitbucketServerPullRequestReference> roleChange = (order, role) -> {
            return BitbucketServerPullRequestReference.create((BitbucketServerRepositoryId)order.getRepository(), role, (BitbucketServerPullRequest)order.getEdge());
          };

          // The selection is marked as having more data if either the incoming or the outgoing
          // search set its flag.
          store.updateSelection(mergeDirections(incomingItems, repositories, roleChange),
                       incomingSearch.getFlag() || outgoingSearch.getFlag(),
                       scope);
          CancelledException4.throwIfRaised(cancel);
        } catch (JsonCancelledException e) {
          LOG.error(e.getMessage(), e);
          return;
        } catch (Cancellation cancellation) {
          LOG.error(cancellation.getMessage(), cancellation);
          return;
        } catch (IOException e) {
          // A failed repository's partial entries are dropped before the failure is reported and
          // the run ends.
          incomingItems.removeAll(id);
          updatedItems.removeAll(id);
          if (!handleFailure(e, errorMessage, store)) {
            return;
          }
        } catch (GitException e) {
          incomingItems.removeAll(id);
          updatedItems.removeAll(id);
          if (!handleFailure(e, errorMessage, store)) {
            return;
          }
        }
      }
    } finally {
      // Runs even on return or failure, so the view reflects whatever was stored before the loop
      // stopped.
      refreshAll();
    }

    try {
      // the service calls below throw JsonCancelledException undeclared; this keeps the catch clause valid
      if (false) throw (JsonCancelledException) null;
      final int numCommentPages = COMMENT_PAGE_LIMIT_PROPERTY.getValue();
      boolean changedComments = false;

      final Map refs = store.getPullRequests();

      // A comment limit of zero or less skips per-request activity and change fetching, leaving
      // only the final updateRefs call.
      if (numCommentPages >= 1) {
        final MultiMap related = MultiMap.newDefaultMultimap();
        final Map versions = new HashMap();

        for (final Sha1Digest key : (Set<Sha1Digest>)refs.keySet()) {
          final PullRequestRef sharedRef = (PullRequestRef)refs.get(key);
          // Pull requests stored locally but not matched to a server relation are logged and
          // skipped.
          final BitbucketServerPullRequestReference wrapper = (BitbucketServerPullRequestReference)HostingDataCache.findRelation(store, sharedRef.getKey());

          if (wrapper == null) {
            LOG.warn("Pull request '" + sharedRef.getVersion() + "' present locally, but not on the Bitbucket server.");
            continue;
          }

          final BitbucketServerRepositoryId id = (BitbucketServerRepositoryId)wrapper.getRepository();
          // Only repositories refreshed in the loop above get their comments reloaded.
          if (!ids.contains(id)) continue;

          final BitbucketServerPullRequest pullRequest = (BitbucketServerPullRequest)wrapper.getEdge();
          related.put(id, pullRequest);
          // Activities and changes are later fetched at this locally known head commit.
          versions.put(pullRequest, sharedRef.getHeadCommit());
        }

        for (final BitbucketServerRepositoryId id : (Set<BitbucketServerRepositoryId>)related.keys()) {
          // Old comment data for this repository is dropped before new activities and changes are
          // added.
          updatedItems.removeAll(id);

          final Pair p = StashActionBase.createStashSession(fullRefresh, configStore, repository, id, owner);
          final BitBucketPullRequestService service = (BitBucketPullRequestService)p.first;
          repositoryNames.put(id, p.second);

          for (final BitbucketServerPullRequest request : (Set<BitbucketServerPullRequest>)related.get(id)) {
            output.setText("Reading pull request comments for #" + request.getCommitSequenceKey().getSequence() + " from '" + id.getOwner() + "'.");
            final Sha1Digest version = (Sha1Digest)versions.get(request);

            // At most numCommentPages pages of activity are requested; any page flag marks
            // comments as changed for later updateRefs calls.
            final SearchResult activitySearch = service.getActivities(request, version, numCommentPages);
            updatedItems.putAll(id, new ArrayList(activitySearch.getItems()));
            changedComments |= activitySearch.getFlag();

            final Collection fileChanges = service.getChanges(request, version);
            updatedItems.putAll(id, new ArrayList(fileChanges));
          }

          // Writes after each repository, merging in outgoingItems entries whose comment id was
          // not fetched here.
          store.updateRefs(collectChanges(updatedItems, outgoingItems),
                       repositoryNames,
                       true,
                       changedComments || store.isShowClosed(),
                       envProvider);
        }
      }

      // The final write uses an empty second map, so only updatedItems is stored, keeping the
      // store's current loaded and show-closed states.
      store.updateRefs(collectChanges(updatedItems, MultiMap.newSetMultimap()),
                   repositoryNames,
                   store.isLoaded(),
                   store.isShowClosed(),
                   envProvider);

    } catch (JsonCancelledException e) {
      LOG.error(e.getMessage(), e);
    } catch (GitException e) {
      if (!handleFailure(e, errorMessage, store)) {
        return;
      }
    } catch (IOException e) {
      if (!handleFailure(e, errorMessage, store)) {
        return;
      }
    } finally {
      refreshAll();
    }
  }

  /**
   * Appends each message on its own line, so the store's error text grows across failures in one
   * run; the dialog shows that full text once per instance.
   */
  private boolean handleFailure(final Exception e, final StringBuilder errorMessage, BitbucketServerCache storeLocal) {
    LOG.error(e.getMessage(), e);

    errorMessage.append(e.getMessage());
    errorMessage.append("\n");
    storeLocal.setError(errorMessage.toString());

    if (showFailureDialog) {
      MessageDialogs.showErrorLater(
        "sgStashaRefreshFailed",
        "Bitbucket Server",
        "Refresh failed.",
        errorMessage.toString(),
        false,
        owner,
        ComponentKind.dialogFutherInformation);
      showFailureDialog = false;
    }
    return false;
  }

  /**
   * For pull requests where ScanSnapshot.isUnbound is true, lists the remote's refs/pull-requests
   * refs and, when the pull request's from ref matches the expected commit, rebuilds its source
   * location on the shared branch URL. Items that are not unbound come first in input order, then
   * the unbound ones, each either rewritten or kept as is.
   */
  private static SearchResult resolveForkSources(
    final SearchResult result,
    final RepoPaths repository,
    final ClientContext clientEnv,
    final SiteConfigurations configurations) throws GitException {

    final List items = new ArrayList();
    final List internalItems = new ArrayList();

    CloneUrls knownForkUrl = null;

    for (final BitbucketServerPullRequestReference item : (List<BitbucketServerPullRequestReference>)result.getItems()) {
      final BitbucketServerPullRequest request = (BitbucketServerPullRequest)item.getEdge();

      if (!ScanSnapshot.isUnbound(request)) {
        items.add(item);
        continue;
      }

      internalItems.add(item);

      // Every unbound request must carry a branch URL, and all must share the same one, checked by
      // assertion.
      final CloneUrls fromUrl = Assertions.requireNotNull(request.getBranchRef().getUrl());
      if (knownForkUrl == null) {
        knownForkUrl = fromUrl;
      }
      else {
        Assertions.assertTrue(knownForkUrl.equals(fromUrl));
      }
    }

    // Without unbound requests the input result is returned unchanged.
    if (internalItems.isEmpty() || knownForkUrl == null) {
      return result;
    }

    final List entries = configurations.getEntries();
    if (entries.isEmpty()) return result;

    final List sites = ((SiteEntry)entries.getFirst()).getSites();
    // The clone protocol is taken from the single site's SSH setting, so with no entries or more
    // than one site nothing is resolved.
    if (sites.size() != 1) return result;

    final ResourceUri cloneUrl = knownForkUrl.urlFor(RepositoryMatches.protocolFor(((StashAccountInfo)((SiteMatch)sites.getFirst()).site).isUseSshUrl()));

    // One ls-remote call limited to refs/pull-requests serves every unbound request.
    final RemoteRefListing refs =
      new RemoteRefLister(repository.getRootPath(),
                          clientEnv.getGitExecutable(),
                          clientEnv.getGitExecutable().getRepositoryConfig())
        .lsRemote(new TextualLocation(cloneUrl), "refs/pull-requests", OutputListener.ECHO, Flag.NONE, false);
    final Map map = refs.getRefs();

    for (final BitbucketServerPullRequestReference item : (List<BitbucketServerPullRequestReference>)internalItems) {
      final BitbucketServerPullRequest request = (BitbucketServerPullRequest)item.getEdge();

      // For a request with sequence 42 the looked-up ref is refs/pull-requests/42/from.
      final CommitRef3 from = CommitRef3.fromName("refs/pull-requests/" + request.getCommitSequenceKey().getSequence() + "/from");
      final Sha1Digest sha1 = (Sha1Digest)map.get(from);
      if (sha1 == null) {
        LOG.warn("Could not find internal pull request source ref '" + from + "'");
        items.add(item);
        continue;
      }

      final HostedRepositoryLocation repoLoc = request.getRepository();
      final Sha1Digest from2 = ((ValueHolder)repoLoc.getOptions()).getValueOrThrow();

      // A ref pointing at a different commit than the one held in the request's options keeps the
      // request unchanged.
      if (!Objects.equals(sha1, from2)) {
        LOG.warn("Internal pull request source ref '" + from +
                 "' points to obsolete commit " + sha1 +
                 " -- expected commit is " + from2);
        items.add(item);
        continue;
      }

      final BitbucketServerRepositoryId fromId = (BitbucketServerRepositoryId)repoLoc.getRepositoryId();
      if (fromId == null) {
        LOG.warn("Could not find sourceId for '" + from + "'");
        items.add(item);
        continue;
      }

      // The new location keeps the source id, ref and options but uses the shared branch URL and
      // the from ref.
      final HostedRepositoryLocation props =
        new HostedRepositoryLocation(
          fromId,
          knownForkUrl,
          repoLoc.getRef(),
          from,
          (ValueHolder)repoLoc.getOptions());

      final BitbucketServerPullRequest newRequest = new BitbucketServerPullRequest(
        request.getCommitSequenceKey(),
        request.getId(),
        request.getBranchRef(),
        props,
        request.getLastModified(),
        request.getAuthorName(),
        request.getLabel(),
        request.getDescription(),
        request.getName());

      items.add(BitbucketServerPullRequestReference.create((BitbucketServerRepositoryId)item.getRepository(), item.getDirection(), newRequest));
    }

    return new SearchResult(items, result.getFlag());
  }

  /**
   * A pull request whose source repository id equals repositoryId gets Direction.inout; every
   * other one gets Direction.in.
   */
  private static List toRoleItems(final BitbucketServerRepositoryId repositoryId, final List orders) {
    final List roleOrders = new ArrayList();
    for (final BitbucketServerPullRequest order : (List<BitbucketServerPullRequest>)orders) {
      roleOrders.add(BitbucketServerPullRequestReference.create(
        repositoryId,
        Objects.equals(order.getRepository().getRepositoryId(), repositoryId) ? Direction.inout : Direction.in,
        order));
    }
    return roleOrders;
  }

  /**
   * Returns every item of updatedItems plus the items of alreadyUpdated whose comment id is not
   * yet present. For example, if updatedItems holds id 7 and alreadyUpdated holds ids 7 and 9, the
   * result is the updated 7 and the older 9.
   */
  @NotNull
  private static Collection collectChanges(
    @NotNull MultiMap updatedItems,
    @NotNull MultiMap alreadyUpdated) {
    final Set existingIds = new HashSet();
    final Set existingComments = new HashSet();

    for (final BitbucketServerRepositoryId id : (Set<BitbucketServerRepositoryId>)updatedItems.keys()) {
      for (final BaseComment comment : (Set<BaseComment>)updatedItems.get(id)) {
        existingComments.add(comment);
        existingIds.add(comment.getCommentId());
      }
    }

    for (final BitbucketServerRepositoryId id : (Set<BitbucketServerRepositoryId>)alreadyUpdated.keys()) {
      for (BaseComment comment : (Set<BaseComment>)alreadyUpdated.get(id)) {
        if (!existingIds.contains(comment.getCommentId())) {
          existingComments.add(comment);
        }
      }
    }

    return existingComments;
  }

  /**
   * A repository with no parent yields an empty, unflagged result; otherwise the parent's pull
   * requests are listed with the same page limit.
   */
  private static SearchResult fetchOutgoing(
    final BitbucketServerRepositoryChoice repositoryInfo,
    final BitBucketPullRequestService service) throws IOException {
    final BitbucketServerRepositoryId parent = repositoryInfo.getParent();
    if (parent == null) {
      return new SearchResult(Collections.emptyList(), false);
    }

    final BitBucketPullRequestService parentService = service.forRepository(parent);

    final List list = new ArrayList();
    final SearchResult outgoingSearch = parentService.getPullRequests(PAGE_LIMIT_PROPERTY.getValue(), null);

    for (final BitbucketServerPullRequest order : (List<BitbucketServerPullRequest>)outgoingSearch.getItems()) {
      // Keeps only parent pull requests whose source repository is this repository, and records
      // them as Direction.out under this repository's id.
      if (!Objects.equals(repositoryInfo.getRepository4(), order.getRepository().getRepositoryId())) continue;
      list.add(BitbucketServerPullRequestReference.create(service.getRepository(), Direction.out, order));
    }

    return new SearchResult(list, outgoingSearch.getFlag());
  }
}
