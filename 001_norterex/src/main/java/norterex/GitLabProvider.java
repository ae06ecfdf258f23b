/*
 * Connects GitLab merge requests to a repository view. It builds commit web links, turns each
 * cached merge request into a ref annotation and a graph node, and offers comment, reply and merge
 * actions. Static helpers and the constructor wire the GitLab-specific pieces into
 * AbstractPullRequestProvider. The protected overrides near the end take the generic
 * HostingDataCache and cast it to GitLabRefresher before delegating to the typed methods above
 * them, so every cache this provider receives must be a GitLabRefresher. Each null check calls
 * throwNullArgument with its own index, so the message names the offending argument's position.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import com.miratra.norterex.Icons;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GitLabProvider
  extends AbstractPullRequestProvider
{
  /**
   * Service locator kept for later use: its tag manager's column layout seeds the add-comment
   * dialog, and it is passed to the comment-action factory and the merge action.
   */
  private final ServiceLocator session;
  /**
   * Supplies the ShellScope for the add-comment dialog and is handed to each merge action.
   */
  private final ActionContext2 uiContext;
  private final ActionOptions settings6;
  /**
   * Image set returned by getMode: refresh, failure and warning images, with the fourth slot left
   * null.
   */
  public static final ImageSet info = new ImageSet(Icons.getSmallGitlabRefreshImage(), Icons.getSmallGitlabFailureImage(), Icons.getSmallGitlabWarningImage(), null);
  
  @Nullable
  public static GitLabConfiguration createAccount(@NotNull SourceSelection paramSourceSelection, @NotNull ServiceLocator paramServiceLocator)
  {
    if (paramSourceSelection == null) {
      throwNullArgument(0);
    }
    if (paramServiceLocator == null) {
      throwNullArgument(1);
    }
    // Delegates the lookup to GitLabAction and may return null when nothing matches the selection.
    return GitLabAction.findMergeRequest(paramSourceSelection, paramServiceLocator);
  }
  
  @NotNull
  public static ResourceUri buildCommitUrl(@NotNull ProviderEntry paramProviderEntry, @NotNull Sha1Digest paramCommitId)
  {
    if (paramProviderEntry == null) {
      throwNullArgument(2);
    }
    if (paramCommitId == null) {
      throwNullArgument(3);
    }
    // Assumes the entry's info is a GitLabAccountKey and its source a GitLabProjectId; any other
    // type fails with ClassCastException here.
    ResourceUri localResourceUri = GitLabAccountKey.getSiteUrl((GitLabAccountKey)paramProviderEntry.getInfo());
    GitLabProjectId localRepositoryId3 = (GitLabProjectId)paramProviderEntry.getSource();
    // The path is namespace, display name, the literal "-" segment, then "commit/" and the full
    // hex id, e.g. namespace "team", name "app" and commit abc123 give "team/app/-/commit/abc123",
    // appended to the account's site URL.
    FsPath localFsPath = FsPath.fromPath(localRepositoryId3.getNamespace() + "/" + localRepositoryId3.getDisplayName() + "/-/").append(FsPath.fromPath("commit/" + paramCommitId.toHexString()));
    ResourceUri localResourceUri1 = ResourceUri.append(localResourceUri, localFsPath);
    // Guards the declared non-null result; index 4 raises IllegalStateException rather than
    // IllegalArgumentException.
    if (localResourceUri1 == null) {
      throwNullArgument(4);
    }
    return localResourceUri1;
  }
  
  public GitLabProvider(@NotNull ServiceLocator paramServiceLocator, @NotNull ResolutionStore paramStateService, @NotNull ActionContext2 paramActionContext2, @NotNull ActionOptions paramActionOptions)
  {
    if (paramServiceLocator == null) {
      throwNullArgument(5);
    }
    if (paramStateService == null) {
      throwNullArgument(6);
    }
    if (paramActionContext2 == null) {
      throwNullArgument(7);
    }
    if (paramActionOptions == null) {
      throwNullArgument(8);
    }
    // Registers the GitLab hosting service with display label "GitLab", an identity link creator,
    // the GitLab terms group and "gitlab.com" as the default host; the null checks run first so a
    // null argument reports its own index.
    super(HostingService.gitlab, "GitLab", LinkCreator.IDENTITY, GitLabTerms.GITLAB, paramStateService, paramServiceLocator, paramActionContext2, paramActionOptions, true, "gitlab.com");
    this.session = paramServiceLocator;
    this.uiContext = paramActionContext2;
    this.settings6 = paramActionOptions;
  }
  
  protected GitLabRefresher createRepository(@NotNull GitLabConfiguration paramGitLabConfiguration, @NotNull SourceSelection paramSourceSelection, @NotNull LinkCreator paramLinkCreator, GitLabRefresher paramGitLabRefresher)
  {
    if (paramGitLabConfiguration == null) {
      throwNullArgument(9);
    }
    if (paramSourceSelection == null) {
      throwNullArgument(10);
    }
    if (paramLinkCreator == null) {
      throwNullArgument(11);
    }
    // The previous refresher argument is ignored, and a fresh GitLabRefresher is built on each
    // call.
    return new GitLabRefresher(paramGitLabConfiguration, paramSourceSelection, paramLinkCreator);
  }
  
  @Override
  public ChangeGroup getSnapshot()
  {
    return GitLabTerms.GITLAB;
  }
  
  @Override
  public ImageSet getMode()
  {
    return info;
  }
  
  protected void addRefsTo(@NotNull GitLabRefresher paramGitLabRefresher, @NotNull GraphSource paramGraphSource, @NotNull Repository6 paramRepository6)
  {
    if (paramGitLabRefresher == null) {
      throwNullArgument(12);
    }
    if (paramGraphSource == null) {
      throwNullArgument(13);
    }
    if (paramRepository6 == null) {
      throwNullArgument(14);
    }
    // Annotates each merge request's head commit with an item that refers back to this provider;
    // collectRefs later keeps only items whose getCache() is this provider.
    Iterator localIterator = paramGitLabRefresher.getPullRequests().values().iterator();
    while (localIterator.hasNext())
    {
      PullRequestRef localPullRequestRef = (PullRequestRef)localIterator.next();
      paramGitLabRefresher.putAnnotation(localPullRequestRef.getHeadCommit(), new HostingPullRequestItem(localPullRequestRef.getRefName(), localPullRequestRef.getHeadCommit(), this));
    }
  }
  
  @Override
  public void collectRefs(@NotNull GraphSource paramGraphSource, @NotNull NodeRegistry paramNodeRegistry)
  {
    if (paramGraphSource == null) {
      throwNullArgument(15);
    }
    if (paramNodeRegistry == null) {
      throwNullArgument(16);
    }
    // Clears everything under the pull-request root first, so merge requests that no longer exist
    // do not linger as nodes after re-registration.
    paramNodeRegistry.unregister(getPullRequestsRoot());
    Collection localCollection = getEntries(paramGraphSource.getRepository()).values();
    Iterator localIterator = localCollection.iterator();
    while (localIterator.hasNext())
    {
      BranchFilter localBranchFilter = (BranchFilter)localIterator.next();
      // The entries map can hold items from other providers, so only HostingPullRequestItem
      // entries owned by this provider are registered.
      if (((localBranchFilter instanceof HostingPullRequestItem)) && (((HostingPullRequestItem)localBranchFilter).getCache() == this))
      {
        HostingPullRequestItem localServerPullRequestItem = (HostingPullRequestItem)localBranchFilter;
        CommitRef3 localCommitRef3 = localServerPullRequestItem.getPullRequest();
        Sha1Digest localCommitId = localServerPullRequestItem.getRef();
        paramNodeRegistry.register(RefAnchor.of(localCommitRef3), localCommitId, getPullRequestsRoot(), localCommitRef3);
      }
    }
  }
  
  protected List createRefs(@NotNull GitLabRefresher paramGitLabRefresher, @NotNull Map paramMap1, @NotNull Set paramSet, @NotNull Map paramMap2, @NotNull Repository4 paramRepository4)
  {
    if (paramGitLabRefresher == null) {
      throwNullArgument(17);
    }
    if (paramMap1 == null) {
      throwNullArgument(18);
    }
    if (paramSet == null) {
      throwNullArgument(19);
    }
    if (paramMap2 == null) {
      throwNullArgument(20);
    }
    if (paramRepository4 == null) {
      throwNullArgument(21);
    }
    // Accumulates the result; the set is shared across addMatchingItem calls so it can track items
    // already matched.
    ArrayList localArrayList = new ArrayList();
    HashSet localHashSet = new HashSet();
    for (PullRequestRef localPullRequestRef : (Collection<PullRequestRef>)paramMap1.values()) {
      addMatchingItem(new ProviderPullRequestItem(localPullRequestRef, localPullRequestRef.getRepository(), GitLabTerms.GITLAB), localHashSet, paramMap2, localArrayList);
    }
    // Removes every ref whose full name starts with "refs/pulls/" from the caller's set, which
    // mutates the set passed in.
    paramSet.removeIf((Predicate<CommitRef3>)paramRemoteRef -> paramRemoteRef.getFullName().startsWith("refs/pulls/"));
    return localArrayList;
  }
  
  @Override
  public boolean isSupported(@NotNull RepositoryId paramRepositoryId)
  {
    if (paramRepositoryId == null) {
      throwNullArgument(22);
    }
    // Only GitLabProjectId sources are handled; the casts in buildCommitUrl rely on this.
    return paramRepositoryId instanceof GitLabProjectId;
  }
  
  protected ProviderOperation createLoader(@NotNull GitLabRefresher paramGitLabRefresher, boolean paramBoolean, @Nullable Set paramSet, @NotNull PrioritizedClientEnvironmentFactory paramPrioritizedClientEnvironmentFactory, @NotNull PullRequestRefresher paramPullRequestRefresher, @NotNull ServiceLocator paramServiceLocator, @NotNull ShellScope paramShellScope)
  {
    if (paramGitLabRefresher == null) {
      throwNullArgument(23);
    }
    if (paramPrioritizedClientEnvironmentFactory == null) {
      throwNullArgument(24);
    }
    if (paramPullRequestRefresher == null) {
      throwNullArgument(25);
    }
    if (paramServiceLocator == null) {
      throwNullArgument(26);
    }
    if (paramShellScope == null) {
      throwNullArgument(27);
    }
    return new GitLabRefresh(paramGitLabRefresher, paramBoolean, paramSet, paramPrioritizedClientEnvironmentFactory, paramPullRequestRefresher, paramServiceLocator, paramShellScope);
  }
  
  @Override
  protected final List sortItems(Set paramSet, @NotNull LinkCreator paramLinkCreator)
  {
    if (paramLinkCreator == null) {
      throwNullArgument(28);
    }
    ArrayList localArrayList = new ArrayList();
    // Keeps the order produced by sortNodes and wraps each MergeRequestSpec with the given link
    // creator.
    Iterator localIterator = sortNodes(paramSet).iterator();
    while (localIterator.hasNext())
    {
      MergeRequestSpec localMergeRequestSpec = (MergeRequestSpec)localIterator.next();
      localArrayList.add(new ReviewEventHandler(localMergeRequestSpec, paramLinkCreator));
    }
    return localArrayList;
  }
  
  @Override
  public final boolean canView(@NotNull RepoPaths paramRepoPaths, @NotNull Sha1Digest paramCommitId)
  {
    if (paramRepoPaths == null) {
      throwNullArgument(29);
    }
    if (paramCommitId == null) {
      throwNullArgument(30);
    }
    // Returns false both when no state is enabled for these paths and when no merge request node
    // exists for the commit.
    GitLabRefresher localGitLabRefresher = (GitLabRefresher)getStateIfEnabled(paramRepoPaths);
    if (localGitLabRefresher == null) {
      return false;
    }
    Object localNode = HostingDataCache.findNodeFor(paramCommitId, localGitLabRefresher);
    return localNode != null;
  }
  
  @Override
  @Nullable
  public String getDescription(@NotNull RepoPaths paramRepoPaths, @NotNull CommentRow paramNode2)
  {
    if (paramRepoPaths == null) {
      throwNullArgument(31);
    }
    if (paramNode2 == null) {
      throwNullArgument(32);
    }
    if (!hasState(paramRepoPaths)) {
      return null;
    }
    if ((paramNode2 instanceof CommitComment))
    {
      CommitComment localCommitComment = (CommitComment)paramNode2;
      // Comments whose commit is not from a GitLabProjectId get no description.
      if (!(localCommitComment.getCommit3() instanceof GitLabProjectId)) {
        return null;
      }
      CommitSequenceKey localCommitSequenceKey = localCommitComment.getCommit().getRepository();
      // Builds "name/sequence", e.g. a commit named "web" with sequence 7 yields "web/7".
      return localCommitSequenceKey.getCommit().getName() + "/" + localCommitSequenceKey.getSequence();
    }
    return null;
  }
  
  public boolean addComment(@NotNull RepoPaths paramRepoPaths, @NotNull Sha1Digest paramCommitId, @NotNull GitLabRefresher paramGitLabRefresher)
  {
    if (paramRepoPaths == null) {
      throwNullArgument(33);
    }
    if (paramCommitId == null) {
      throwNullArgument(34);
    }
    if (paramGitLabRefresher == null) {
      throwNullArgument(35);
    }
    // Without a merge request covering the commit nothing opens and false is returned; otherwise
    // the dialog is opened and true is returned.
    MergeRequestSpec localMergeRequestSpec = (MergeRequestSpec)HostingDataCache.findNodeFor(paramCommitId, paramGitLabRefresher);
    if (localMergeRequestSpec == null) {
      return false;
    }
    ShellScope localShellScope = this.uiContext.getShellScope();
    // The first lambda creates the dialog on demand from a copy of the account's repository ids;
    // the second turns the entered text into a GitLabCommentAction for this commit.
    openDialog(() -> 
    {
      ArrayList localArrayList = new ArrayList(RepositoryMatches.repositoryIds(paramGitLabRefresher.getEnvironment()));
      return CommentDialog.newAddComment(localArrayList, "GitLab", this.session.getTagManager().getColumnLayout().getFirst(), localShellScope);
    }, null, localMergeRequestSpec, paramGitLabRefresher.getRepository(), "Add Comment", (paramRepositoryId, paramString, paramSourceSelection, paramServiceLocator) -> new GitLabCommentAction(this, paramServiceLocator, paramCommitId, null, paramString), localShellScope);
    return true;
  }
  
  @Override
  @Nullable
  public ResourceUri buildUrl(@NotNull ProviderEntry paramProviderEntry, @NotNull Sha1Digest paramCommitId)
  {
    if (paramProviderEntry == null) {
      throwNullArgument(36);
    }
    if (paramCommitId == null) {
      throwNullArgument(37);
    }
    return buildCommitUrl(paramProviderEntry, paramCommitId);
  }
  
  @Override
  public String describe(@NotNull RepoPaths paramRepoPaths)
  {
    if (paramRepoPaths == null) {
      throwNullArgument(38);
    }
    return GitLabTerms.GITLAB.getLabel();
  }
  
  @Override
  public boolean isEnabledFor(@NotNull RepoPaths paramRepoPaths)
  {
    if (paramRepoPaths == null) {
      throwNullArgument(39);
    }
    return hasState(paramRepoPaths);
  }
  
  @Override
  @NotNull
  protected AbstractPullRequestCreator createPullRequestAction(@NotNull ProviderRefreshRequester paramRefreshListener, @NotNull ServiceLocator paramServiceLocator, @NotNull ActionContext3 paramActionContext3)
  {
    if (paramRefreshListener == null) {
      throwNullArgument(40);
    }
    if (paramServiceLocator == null) {
      throwNullArgument(41);
    }
    if (paramActionContext3 == null) {
      throwNullArgument(42);
    }
    return new GitLabCreateMergeRequestAction(paramRefreshListener, paramServiceLocator, paramActionContext3);
  }
  
  protected Action createFetch(@NotNull MergeRequestSpec paramMergeRequestSpec, @NotNull SourceSelection paramSourceSelection)
  {
    if (paramMergeRequestSpec == null) {
      throwNullArgument(43);
    }
    if (paramSourceSelection == null) {
      throwNullArgument(44);
    }
    // Looks up the merge request in the state for the selection's source; returns null, meaning no
    // action, when it is not cached there.
    PullRequestRef localPullRequestRef = HostingDataCache.findPullRequestFor(paramMergeRequestSpec, getState(paramSourceSelection.getSource()));
    if (localPullRequestRef == null) {
      return null;
    }
    return new MergeMergeRequestAction(paramMergeRequestSpec, localPullRequestRef, paramSourceSelection, this.uiContext, this.settings6, getKind(), this.session);
  }
  
  @Override
  protected boolean canEdit(@NotNull AbstractPullRequestActivity paramPosition)
  {
    if (paramPosition == null) {
      throwNullArgument(45);
    }
    // Only positioned comments can be edited; other activity types are refused.
    return paramPosition instanceof AbstractPositionedComment;
  }
  
  @Override
  protected boolean isActionable(@NotNull DirectedRelation paramBaseDirectedRelation)
  {
    if (paramBaseDirectedRelation == null) {
      throwNullArgument(46);
    }
    // Marks MergeRequestSpec relations as the only actionable ones, matching the cast in
    // createActionFor.
    return paramBaseDirectedRelation instanceof MergeRequestSpec;
  }
  
  @Override
  protected boolean canReply(@NotNull AbstractPullRequestActivity paramPosition)
  {
    if (paramPosition == null) {
      throwNullArgument(47);
    }
    // Replies are allowed only on ProjectCommit activities that have no parent, so a reply cannot
    // itself be replied to.
    if (!(paramPosition instanceof ProjectCommit)) {
      return false;
    }
    BitBucketAbstractComment localComment = (BitBucketAbstractComment)paramPosition;
    return localComment.getParent() == null;
  }
  
  @Override
  @NotNull
  protected MergeFactory getCommentActions()
  {
    return new GitLabActionFactory(this.session, this);
  }
  
  @Override
  protected Action createActionFor(@NotNull DirectedRelation paramRelation, @NotNull SourceSelection paramSourceSelection)
  {
    // The cast assumes a MergeRequestSpec relation, the one type isActionable accepts; other
    // relations throw ClassCastException.
    return createFetch((MergeRequestSpec)paramRelation, paramSourceSelection);
  }
  
  @Override
  public boolean addComment(@NotNull RepoPaths paramRepoPaths, @NotNull Sha1Digest paramCommitId, @NotNull HostingDataCache paramResolutionCache)
  {
    // Casts the generic cache to GitLabRefresher, so a cache from another provider fails with
    // ClassCastException.
    return addComment(paramRepoPaths, paramCommitId, (GitLabRefresher)paramResolutionCache);
  }
  
  @Override
  protected HostingDataCache loadState(@NotNull RepositoryMatches paramGitAbstractAccount, @NotNull SourceSelection paramSourceSelection, @NotNull LinkCreator paramLinkCreator, HostingDataCache paramResolutionCache)
  {
    // The account must be a GitLabConfiguration and any prior cache a GitLabRefresher, matching
    // what createRepository expects.
    return createRepository((GitLabConfiguration)paramGitAbstractAccount, paramSourceSelection, paramLinkCreator, (GitLabRefresher)paramResolutionCache);
  }
  
  @Override
  protected ProviderOperation createPanel(@NotNull HostingDataCache paramResolutionCache, boolean paramBoolean, @Nullable Set paramSet, @NotNull PrioritizedClientEnvironmentFactory paramPrioritizedClientEnvironmentFactory, @NotNull PullRequestRefresher paramPullRequestRefresher, @NotNull ServiceLocator paramServiceLocator, @NotNull ShellScope paramShellScope)
  {
    return createLoader((GitLabRefresher)paramResolutionCache, paramBoolean, paramSet, paramPrioritizedClientEnvironmentFactory, paramPullRequestRefresher, paramServiceLocator, paramShellScope);
  }
  
  @Override
  protected void refreshFrom(@NotNull HostingDataCache paramResolutionCache, @NotNull GraphSource paramGraphSource, @NotNull Repository6 paramRepository6)
  {
    addRefsTo((GitLabRefresher)paramResolutionCache, paramGraphSource, paramRepository6);
  }
  
  @Override
  protected List collectItems(@NotNull HostingDataCache paramResolutionCache, @NotNull Map paramMap1, @NotNull Set paramSet, @NotNull Map paramMap2, @NotNull Repository4 paramRepository4)
  {
    return createRefs((GitLabRefresher)paramResolutionCache, paramMap1, paramSet, paramMap2, paramRepository4);
  }
  
  // Index 4 reports a null return value, all other indexes a null argument at the given position.
  private static void throwNullArgument(int paramInt)
  {
    // Each index maps to the zero-based position of the parameter within its own method, e.g.
    // index 27, the ShellScope of createLoader, reports "Argument 6". Index 4 gets an empty array
    // because its message has no placeholder.
    Object[] arrayOfObject = new Object[paramInt == 4 ? 0 : 1];
    switch (paramInt)
    {
    case 1: 
    case 3: 
    case 6: 
    case 10: 
    case 13: 
    case 16: 
    case 18: 
    case 28: 
    case 30: 
    case 32: 
    case 34: 
    case 37: 
    case 41: 
    case 44: 
      arrayOfObject[0] = "1";
      break;
    case 4: 
      break;
    case 7: 
    case 11: 
    case 14: 
    case 19: 
    case 35: 
    case 42: 
      arrayOfObject[0] = "2";
      break;
    case 8: 
    case 20: 
    case 24: 
      arrayOfObject[0] = "3";
      break;
    case 21: 
    case 25: 
      arrayOfObject[0] = "4";
      break;
    case 26: 
      arrayOfObject[0] = "5";
      break;
    case 27: 
      arrayOfObject[0] = "6";
      break;
    default: 
      arrayOfObject[0] = "0";
      break;
    }
    String str = String.format(paramInt == 4 ? "@NotNull method must not return null" : "Argument %s for @NotNull parameter must not be null", arrayOfObject);
    RuntimeException localRuntimeException;
    switch (paramInt)
    {
    case 4: 
      localRuntimeException = new IllegalStateException(str);
      break;
    default: 
      localRuntimeException = new IllegalArgumentException(str);
    }
    throw localRuntimeException;
  }
}
