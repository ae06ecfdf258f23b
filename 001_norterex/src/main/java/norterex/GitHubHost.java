/*
 * Connects GitHub to the hosting framework. It creates a GitHubDataCache for a configuration,
 * carrying over the previous cache's PullRequestCache, and a GitHubRefreshTask to fill it. It
 * turns cached pull requests into head-commit annotations and registers matching pull request
 * items as refs under the pull requests root. Adding a comment opens a dialog whose title is
 * posted through GitHubCommentUpdater. Each override that takes a HostingDataCache or
 * RepositoryMatches casts it to the GitHub type and delegates to the overload below.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GitHubHost
  extends AbstractPullRequestProvider
  implements SessionProvider {
  /**
   * The four icons that make up this host's image set, returned by getMode.
   */
  public static final ImageSet IMAGES = new ImageSet(
    com.miratra.norterex.Icons.getSmallGithubRefreshImage(), com.miratra.norterex.Icons.getSmallGithubFailureImage(),
    com.miratra.norterex.Icons.getSmallGithubWarningImage(), com.miratra.norterex.Icons.getSmallGithubInfoImage());
  private final ServiceLocator serviceLocator;
  private final ActionContext2 actionEnvironment;
  private final ActionOptions commandHandler;

  @Nullable
  public static GitHubConfiguration createAccount(@NotNull SourceSelection selection, @NotNull ServiceLocator services) {
    // May return null when the selection has no GitHub configuration.
    return ReviewUpdater.getGitHubConfig(selection, services);
  }

  @NotNull
  public static ResourceUri createCommitLink(@NotNull ProviderEntry entry, @NotNull Sha1Digest commit) {
    // Joins the site's root URL, the repository's canonical path, and "commit/" followed by the
    // digest's hex string.
    ResourceUri url = ResourceUri.append(GitHubSite.getRootUrl((GitHubSite)entry.getInfo()), ((GitHubRepository)entry.getSource())
      .getCanonicalPath().append(FsPath.fromPath("commit/" + commit.toHexString())));
    return url;
  }

  public GitHubHost(
    @NotNull ServiceLocator serviceLocator,
    @NotNull ResolutionStore resolutionStore,
    @NotNull ActionContext2 actionEnvironment,
    @NotNull ActionOptions commandHandler) {
    super(HostingService.github, "GitHub", CommitLinkCreator.INSTANCE, PullRequestLabels.GITHUB_LABELS, resolutionStore,
          serviceLocator, actionEnvironment, commandHandler, false, "github.com");
    // These services are also passed to the base class; here they are kept for dialogs, merge
    // actions and comment actions.
    this.serviceLocator = serviceLocator;
    this.actionEnvironment = actionEnvironment;
    this.commandHandler = commandHandler;
  }

  protected GitHubDataCache loadState(
    @NotNull GitHubConfiguration builder, @NotNull SourceSelection selection, @NotNull LinkCreator linkCreator,
    @Nullable GitHubDataCache cache) {
    // A reloaded cache keeps the previous cache's details state, so state survives a reload; only
    // the first load starts with a fresh PullRequestCache.
    return new GitHubDataCache(builder, selection, linkCreator, cache != null ? cache.getState() : new PullRequestCache());
  }

  @Override
  public ChangeGroup getSnapshot() {
    return PullRequestLabels.GITHUB_LABELS;
  }

  @Override
  public ImageSet getMode() {
    return IMAGES;
  }

  protected void refreshFrom(@NotNull GitHubDataCache cache, @NotNull GraphSource log, @NotNull Repository6 spec) {
    // Puts a HostingPullRequestItem on each cached pull request's head commit, carrying the ref
    // name and this host.
    Iterator iterator = cache.getPullRequests().values().iterator();

    while(iterator.hasNext()) {
      PullRequestRef ref = (PullRequestRef)iterator.next();
      cache.putAnnotation(ref.getHeadCommit(), new HostingPullRequestItem(ref.getRefName(), ref.getHeadCommit(), this));
    }

  }

  @Override
  public void collectRefs(@NotNull GraphSource log, @NotNull NodeRegistry event) {
    // The pull request root is cleared before any ref is added, even when no pull request item
    // matches.
    event.unregister(this.getPullRequestsRoot());
    // Entries for the log's repository; only values that are HostingPullRequestItem are used.
    Map cache = this.getEntries(log.getRepository());
    Iterator iterator = cache.values().iterator();

    while(iterator.hasNext()) {
      BranchFilter lane = (BranchFilter)iterator.next();
      if (lane instanceof HostingPullRequestItem) {
        HostingPullRequestItem item = (HostingPullRequestItem) lane;
        // only pull requests contributed by this host
        if (item.getCache() == this) {
          CommitRef3 ref = item.getPullRequest();
          Sha1Digest commit = item.getRef();
          // Registered under the pull requests root with an anchor built from the ref, pointing at
          // the item's commit.
          event.register(RefAnchor.of(ref), commit, this.getPullRequestsRoot(), ref);
        }
      }
    }

  }

  protected List collectItems(
    @NotNull GitHubDataCache cache, @NotNull Map refs, @NotNull Set selected, @NotNull Map comments,
    @NotNull Repository4 store) {
    List items = new ArrayList();
    // seen and items are shared across every addMatchingItem call in the loop.
    Set seen = new HashSet();
    Iterator iterator = refs.values().iterator();

    while(iterator.hasNext()) {
      PullRequestRef ref = (PullRequestRef)iterator.next();
      this.addMatchingItem(new ProviderPullRequestItem(ref, ref.getRepository(), PullRequestLabels.GITHUB_LABELS), seen, comments, items);
    }

    // Refs whose full name starts with "refs/pulls/" are removed from the caller's selected set,
    // which this method changes in place.
    selected.removeIf((Predicate<CommitRef3>) (ref) -> {
      return ref.getFullName().startsWith("refs/pulls/");
    });
    return items;
  }

  @Override
  public boolean isSupported(@NotNull RepositoryId id) {
    return id instanceof GitHubRepository;
  }

  protected ProviderOperation createPanel(
    @NotNull GitHubDataCache cache, boolean forceRefresh, @Nullable Set selected,
    @NotNull PrioritizedClientEnvironmentFactory factory, @NotNull PullRequestRefresher refresher, @NotNull ServiceLocator services,
    @NotNull ShellScope conflicts) {
    // Passes the cache, the force flag, the selection and the services to a new GitHubRefreshTask.
    return new GitHubRefreshTask(cache, forceRefresh, selected, factory, refresher, services, conflicts);
  }

  @Override
  protected final List sortItems(Set set, @NotNull LinkCreator linkCreator) {
    List nodes = new ArrayList();
    // Keeps the order given by sortNodes. Every node must be a GitHubPullRequestReference or the
    // cast fails.
    Iterator iterator = this.sortNodes(set).iterator();

    while(iterator.hasNext()) {
      GitHubPullRequestReference reference = (GitHubPullRequestReference)iterator.next();
      nodes.add(new DraftPrefixRenderer(reference, linkCreator));
    }

    return nodes;
  }

  @Override
  public final boolean canView(@NotNull RepoPaths treeData, @NotNull Sha1Digest commit) {
    // Null when state is not enabled for this tree, and then the answer is false.
    GitHubDataCache cache = (GitHubDataCache)this.getStateIfEnabled(treeData);
    if (cache == null) {
      return false;
    } else {
      // With commit comments enabled any commit counts as viewable; otherwise only commits with a
      // pull request node do.
      return GitHubRefreshTask.isCommitCommentsEnabled() ? true : HostingDataCache.findNodeFor(commit, cache) != null;
    }
  }

  @Override
  @Nullable
  public String getDescription(@NotNull RepoPaths treeData, @NotNull CommentRow item) {
    // Without state for the tree there is no description.
    if (!this.hasState(treeData)) {
      return null;
    } else {
      if (item instanceof CommitComment) {
        CommitComment comment = (CommitComment)item;
        RepositoryId repo = comment.getCommit3();
        // Only a CommitComment whose repository is a GitHubRepository gets a description.
        if (!(repo instanceof GitHubRepository)) {
          return null;
        }

        CommitSequenceKey id = comment.getCommit().getRepository();
        // Resolves name, slash and sequence against the repository's canonical path; for example,
        // name "abc" and sequence 7 add "abc/7".
        return repo.getCanonicalPath().resolveString(id.getCommit().getName() + "/" + id.getSequence()).getPathString();
      }

      return null;
    }
  }

  protected boolean addComment(@NotNull RepoPaths treeData, @NotNull Sha1Digest commit, @NotNull GitHubDataCache cache) {
    PullRequestRef ref = (PullRequestRef)cache.getPullRequests().get(commit);
    GitHubPullRequestReference reference = (GitHubPullRequestReference) HostingDataCache.findNodeFor(commit, cache);
    // Both the cached pull request for the commit and its pull request node must exist; otherwise
    // no dialog opens and false is returned.
    if (reference != null && ref != null) {
      ShellScope conflicts = this.actionEnvironment.getShellScope();
      // The dialog is built by a supplier from the environment's repository ids and the first
      // column of the tag manager's layout.
      this.openDialog(() -> {
          return CommentDialog.newAddComment(new ArrayList(RepositoryMatches.repositoryIds(cache.getEnvironment())), "GitHub", this.serviceLocator.getTagManager().getColumnLayout().getFirst(), conflicts);
      }, null, reference, cache.getRepository(), "Add Comment", (repository, title, selection, services) -> {
          // The title entered in the dialog becomes the text that GitHubCommentUpdater posts for
          // this pull request reference.
          return new GitHubCommentUpdater(this, services, this, reference, title);
      }, conflicts);
      // True means the dialog was requested, not that a comment was posted.
      return true;
    } else {
      return false;
    }
  }

  @Override
  @Nullable
  public ResourceUri buildUrl(@NotNull ProviderEntry entry, @NotNull Sha1Digest commit) {
    return createCommitLink(entry, commit);
  }

  @Override
  public String describe(@NotNull RepoPaths treeData) {
    // Always the GitHub label, whatever the tree.
    return PullRequestLabels.GITHUB_LABELS.getLabel();
  }

  @Override
  public boolean isEnabledFor(@NotNull RepoPaths treeData) {
    // Enabled exactly when the tree has state for this host.
    return this.hasState(treeData);
  }

  @Override
  @NotNull
  protected AbstractPullRequestCreator createPullRequestAction(
    @NotNull ProviderRefreshRequester listener,
    @NotNull ServiceLocator services,
    @NotNull ActionContext3 context) {
    return new PullRequestCreateController(listener, services, this, context);
  }

  protected Action createTask(@NotNull GitHubPullRequestReference reference, @NotNull SourceSelection selection) {
    // draft pull requests can't be merged
    return ((GitHubPullRequest)reference.getEdge()).isDraft() ? null : new GitHubMergePullRequestAction(reference, selection, this.actionEnvironment, this.commandHandler, this.getKind(), this.serviceLocator, this);
  }

  @Override
  protected boolean canEdit(@NotNull AbstractPullRequestActivity activity) {
    // Only ActivityItem activities can be edited; canReply turns replies off for every activity.
    return activity instanceof ActivityItem;
  }

  @Override
  protected boolean isActionable(@NotNull DirectedRelation relation) {
    return relation instanceof GitHubPullRequestReference;
  }

  @Override
  protected boolean canReply(@NotNull AbstractPullRequestActivity activity) {
    return false;
  }

  @Override
  @NotNull
  protected MergeFactory getCommentActions() {
      // A new factory is created on each call, bound to this host.
      return new GitHubOperationFactory(this.serviceLocator, this);
  }

  @Override
  public PullRequestCache getSession(@NotNull RepoPaths treeData) {
    GitHubDataCache cache = (GitHubDataCache)this.getState(treeData);
    // Without state a new, empty PullRequestCache is returned on each call, so changes to it are
    // not kept.
    return cache != null ? cache.getState() : new PullRequestCache();
  }

  @Override
  protected Action createActionFor(@NotNull DirectedRelation relation, @NotNull SourceSelection selection) {
    // The cast matches the one relation type that isActionable accepts, and createTask may return
    // null for a draft.
    return this.createTask((GitHubPullRequestReference)relation, selection);
  }

  @Override
  protected boolean addComment(@NotNull RepoPaths treeData, @NotNull Sha1Digest commit, @NotNull HostingDataCache cache) {
    // The cache must be a GitHubDataCache or the cast fails; the same holds for the other bridging
    // overrides below.
    return this.addComment(treeData, commit, (GitHubDataCache)cache);
  }

  @Override
  protected HostingDataCache loadState(
    @NotNull RepositoryMatches set, @NotNull SourceSelection selection, @NotNull LinkCreator linkCreator,
    @Nullable HostingDataCache cache) {
    // The matches object must be a GitHubConfiguration; the typed loadState then carries over the
    // old cache's state.
    return this.loadState((GitHubConfiguration)set, selection, linkCreator, (GitHubDataCache)cache);
  }

  @Override
  protected ProviderOperation createPanel(
    @NotNull HostingDataCache cache, boolean forceRefresh, @Nullable Set selected,
    @NotNull PrioritizedClientEnvironmentFactory factory, @NotNull PullRequestRefresher refresher, @NotNull ServiceLocator services,
    @NotNull ShellScope conflicts) {
    return this.createPanel((GitHubDataCache)cache, forceRefresh, selected, factory, refresher, services, conflicts);
  }

  @Override
  protected void refreshFrom(@NotNull HostingDataCache cache, @NotNull GraphSource log, @NotNull Repository6 spec) {
    this.refreshFrom((GitHubDataCache)cache, log, spec);
  }

  @Override
  protected List collectItems(
    @NotNull HostingDataCache cache, @NotNull Map refs, @NotNull Set selected, @NotNull Map comments,
    @NotNull Repository4 store) {
    return this.collectItems((GitHubDataCache)cache, refs, selected, comments, store);
  }
}
