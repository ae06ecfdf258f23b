/*
 * Azure DevOps pull-request provider built on AbstractPullRequestProvider. The base class calls
 * the generic hooks (loadState, refreshFrom, collectItems, createPanel, and addComment taking a
 * HostingDataCache). Each hook casts its cache to AzureRefIndex and forwards it to a typed method.
 * During refresh, addRefs marks each pull request's head commit with a HostingPullRequestItem that
 * points back to this service. collectRefs(GraphSource, NodeRegistry) later registers only those
 * items under the pull-request root. Commit links, comment descriptions and the add-comment dialog
 * all resolve commits through the index held as per-tree state.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import com.miratra.norterex.Icons;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * View pull requests on Azure DevOps
 */
public class AzureDevOpsService extends AbstractPullRequestProvider
{
  /**
   * Shared, never changes after class load, and returned by getMode for every instance. The
   * fourth image slot is always null here.
   */
  public static final ImageSet DESCRIPTOR = new ImageSet(
      Icons.getSmallAzureRefreshImage(),
      Icons.getSmallAzureFailureImage(),
      Icons.getSmallAzureWarningImage(),
      null);

  private final ServiceLocator context;
  private final ActionContext2 settings;

  @Nullable
  public static AzureDevOpsConfig findConfiguration(@NotNull SourceSelection selection, @NotNull ServiceLocator context) {
    return AzureDevOpsTask.findConfiguration(selection, context);
  }

  @NotNull
  public static ResourceUri createCommitLink(@NotNull ProviderEntry entry, @NotNull Sha1Digest ref) {
    // The entry's info must be an AccountView and its source a RepoRef, or the casts throw
    // ClassCastException. For a ref whose hex is "ab12…", the repo path resolves "commit/ab12…",
    // and the result is appended to the account's root URL.
    return ResourceUri.append(AccountView.resolveRootUrl((AccountView) entry.getInfo()), AzureDevOpsConfig.getRepoPath((RepoRef) entry.getSource()).resolveString("commit/" + ref.toHexString()));
  }

  public AzureDevOpsService(@NotNull ServiceLocator context, @NotNull ResolutionStore resolutions, @NotNull ActionContext2 settings, ActionOptions options) {
    super(HostingService.azure,
          "Azure DevOps",
          LinkCreator.IDENTITY,
          AzureDevOps.PROVIDER,
          resolutions,
          context,
          settings,
          options,
          true,
          "azure.com");
    this.context = context;
    this.settings = settings;
  }

  /**
   * A new index is built from the environment and selection on every load.
   */
  protected AzureRefIndex createCache(@NotNull AzureDevOpsConfig environment, @NotNull SourceSelection selection, @NotNull LinkCreator linkCreator, AzureRefIndex oldCache) {
    AzureRefIndex cache = new AzureRefIndex(environment, selection, linkCreator);
    return cache;
  }

  @Override
  public ChangeGroup getSnapshot() {
    return AzureDevOps.PROVIDER;
  }

  @Override
  public ImageSet getMode() {
    return DESCRIPTOR;
  }

  /**
   * Every pull request in the index becomes an annotation on its head commit. Passing this service
   * as the item's cache is what lets collectRefs recognise these items later.
   */
  protected void addRefs(@NotNull AzureRefIndex cache, @NotNull GraphSource source, @NotNull Repository6 branchRef) {
    for (PullRequestRef pullRequest : (Collection<PullRequestRef>) cache.getPullRequests().values()) {
      cache.putAnnotation(pullRequest.getHeadCommit(), new HostingPullRequestItem(pullRequest.getRefName(), pullRequest.getHeadCommit(), this));
    }
  }

  @Override
  public void collectRefs(@NotNull GraphSource source, @NotNull NodeRegistry refs) {
    // The root is cleared first, so entries registered on an earlier pass are not left behind or
    // registered twice.
    refs.unregister(getPullRequestsRoot());
    for (BranchFilter filter : (Collection<BranchFilter>) getEntries(source.getRepository()).values()) {
      if (!(filter instanceof HostingPullRequestItem)) {
        continue;
      }
      HostingPullRequestItem pullRequest = (HostingPullRequestItem) filter;
      // Skips items owned by a different service instance, so each provider registers only the
      // annotations its own addRefs created.
      if (pullRequest.getCache() != this) {
        continue;
      }

      CommitRef3 anchor = pullRequest.getPullRequest();
      Sha1Digest head = pullRequest.getRef();
      refs.register(RefAnchor.of(anchor), head, getPullRequestsRoot(), anchor);
    }
  }

  protected List collectRefs(@NotNull AzureRefIndex cache, @NotNull Map prefixes, @NotNull Set pullRequests, @NotNull Map surplusPullRequests, @NotNull Repository4 repository) {
    List items = new ArrayList<>();
    Set combinedPullRequests = new HashSet<>();
    // combinedPullRequests is local and starts empty on each call, so matching through
    // addMatchingItem is tracked only within this call.
    for (PullRequestRef pullRequest : (Collection<PullRequestRef>) prefixes.values()) {
      ProviderPullRequestItem filter = new ProviderPullRequestItem(pullRequest, pullRequest.getRepository(), AzureDevOps.PROVIDER);
      addMatchingItem(filter, combinedPullRequests, surplusPullRequests, items);
    }

    // Refs under "refs/pulls/" are removed from the caller's set, so a ref such as
    // "refs/pulls/12/head" is dropped and "refs/heads/main" is kept.
    pullRequests.removeIf((Predicate<CommitRef3>) h -> h.getFullName().startsWith("refs/pulls/"));
    return items;
  }

  @Override
  public boolean isSupported(@NotNull RepositoryId source) {
    return source instanceof RepoRef;
  }

  public ProviderOperation createViewer(@NotNull AzureRefIndex cache, boolean includeDefaultActions, @Nullable Set allowedBranches, @NotNull PrioritizedClientEnvironmentFactory clientFactory, @NotNull PullRequestRefresher refresher, @NotNull ServiceLocator context, @NotNull ShellScope shellScope) {
    return new AzurePullRequestRefresh(cache, includeDefaultActions, allowedBranches, clientFactory, refresher, context, shellScope);
  }

  @Override
  protected List sortItems(Set sourceItems, @NotNull LinkCreator linkCreator) {
    List items = new ArrayList<>();
    List sites = sortNodes(sourceItems);
    // Keeps the order returned by sortNodes. Each element must be an AzurePullRequest and is
    // wrapped with the given link creator.
    for (AzurePullRequest site : (List<AzurePullRequest>) sites) {
      items.add(new SiteHandler(site, linkCreator));
    }
    return items;
  }

  @Override
  public final boolean canView(@NotNull RepoPaths tree, @NotNull Sha1Digest commit) {
    // No state, for example when the provider is disabled for this tree, means nothing can be
    // viewed. Otherwise the answer depends only on whether the index holds a node for the commit.
    AzureRefIndex cache = (AzureRefIndex) getStateIfEnabled(tree);
    if (cache == null) {
      return false;
    }
    return HostingDataCache.findNodeFor(commit, cache) != null;
  }

  @Override
  @Nullable
  public String getDescription(@NotNull RepoPaths tree, @NotNull CommentRow node) {
    if (!hasState(tree)) {
      return null;
    }

    // A description exists only for a commit comment whose repository is a RepoRef. Every other
    // node, or a tree without state, gets null.
    if (node instanceof CommitComment) {
      CommitComment comment = (CommitComment) node;
      RepositoryId repositoryId = comment.getCommit3();
      if (!(repositoryId instanceof RepoRef)) {
        return null;
      }

      CommitSequenceKey id = comment.getCommit().getRepository();
      // With commit name "abc" and sequence 3, "abc/3" is resolved against the repository's
      // canonical path and returned as a path string.
      return repositoryId.getCanonicalPath().resolveString(id.getCommit().getName() + "/" + id.getSequence()).getPathString();
    }

    return null;
  }

  public boolean addComment(@NotNull RepoPaths tree, @NotNull Sha1Digest commitId, @NotNull AzureRefIndex cache) {
    // Returns false, and opens no dialog, when the index has no pull request for the commit.
    // Otherwise it returns true once openDialog has been called.
    AzurePullRequest revision = (AzurePullRequest) HostingDataCache.findNodeFor(commitId, cache);
    if (revision == null) {
      return false;
    }

    ShellScope shellScope = settings.getShellScope();

    openDialog(() -> {
                 // The dialog is built lazily inside the supplier. Its repository list is a copy
                 // of the ids matched by the index's environment.
                 List repoPath = new ArrayList<>(RepositoryMatches.repositoryIds(cache.getEnvironment()));
                 return CommentDialog.newAddComment(repoPath, "Azure DevOps", context.getTagManager().getColumnLayout().getFirst(), shellScope);
               },
               null,
               revision,
               cache.getRepository(),
               "Add Comment",
               (repoRef, text, selection, locator) -> new CommitCommentAction(commitId, null, -1, text, this, locator), shellScope);
    return true;
  }

  @Override
  @Nullable
  public ResourceUri buildUrl(@NotNull ProviderEntry info, @NotNull Sha1Digest sha1) {
    return createCommitLink(info, sha1);
  }

  @Override
  public String describe(@NotNull RepoPaths tree) {
    return AzureDevOps.PROVIDER.getLabel();
  }

  @Override
  public boolean isEnabledFor(@NotNull RepoPaths tree) {
    return hasState(tree);
  }

  @NotNull
  @Override
  protected AbstractPullRequestCreator createPullRequestAction(@NotNull ProviderRefreshRequester selection, @NotNull ServiceLocator context, @NotNull ActionContext3 settings) {
    return new AzureCreatePullRequest(selection, context, settings);
  }

  protected Action createReviewAction(@NotNull AzurePullRequest site, @NotNull SourceSelection selection) {
    return null;
  }

  @Override
  protected boolean canEdit(@NotNull AbstractPullRequestActivity activity) {
    return activity instanceof AbstractRevision;
  }

  @Override
  protected boolean isActionable(@NotNull DirectedRelation relation) {
    return relation instanceof AzurePullRequest;
  }

  @Override
  protected boolean canReply(@NotNull AbstractPullRequestActivity activity) {
    return activity instanceof AbstractRevision;
  }

  @NotNull
  @Override
  protected MergeFactory getCommentActions() {
    return new AzureCommentTaskFactory(this.context, this);
  }

  @Override
  protected Action createActionFor(@NotNull DirectedRelation relation, @NotNull SourceSelection selection) {
    return createReviewAction((AzurePullRequest) relation, selection);
  }

  @Override
  public boolean addComment(@NotNull RepoPaths tree, @NotNull Sha1Digest commitId, @NotNull HostingDataCache cache) {
    // This bridge and those below cast the generic HostingDataCache to AzureRefIndex, so any other
    // cache type throws ClassCastException.
    return addComment(tree, commitId, (AzureRefIndex) cache);
  }

  @Override
  protected HostingDataCache loadState(@NotNull RepositoryMatches environment, @NotNull SourceSelection selection, @NotNull LinkCreator linkCreator, HostingDataCache oldCache) {
    return createCache((AzureDevOpsConfig) environment, selection, linkCreator, (AzureRefIndex) oldCache);
  }

  @Override
  public ProviderOperation createPanel(@NotNull HostingDataCache cache, boolean unchanged, @Nullable Set unfiltered, @NotNull PrioritizedClientEnvironmentFactory host, @NotNull PullRequestRefresher refForJar, @NotNull ServiceLocator pluginName, @NotNull ShellScope displayScope) {
    return createViewer((AzureRefIndex) cache, unchanged, unfiltered, host, refForJar, pluginName, displayScope);
  }

  @Override
  protected void refreshFrom(@NotNull HostingDataCache cache, @NotNull GraphSource graph, @NotNull Repository6 commitSpec) {
    addRefs((AzureRefIndex) cache, graph, commitSpec);
  }

  @Override
  protected List collectItems(@NotNull HostingDataCache cache, @NotNull Map prefixes, @NotNull Set pullRequests, @NotNull Map surplusPullRequests, @NotNull Repository4 repository) {
    return collectRefs((AzureRefIndex) cache, prefixes, pullRequests, surplusPullRequests, repository);
  }
}
