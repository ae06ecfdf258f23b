/*
 * Plugs Bitbucket Server pull request data into the shared pull request provider base and handles
 * only BitbucketServerRepositoryId repositories. Each generic override (loadState, refreshFrom,
 * collectItems, createPanel, createActionFor, addComment) casts the base's HostingDataCache or
 * relation to the Bitbucket Server type and forwards to a typed helper. Caches come from newCache.
 * refreshFrom annotates each pull request's head commit with an item that points back to this
 * provider, and collectRefs turns those items into refs under the pull requests root. The comment
 * dialog, merge action and comment actions are built from the cache and from fields kept at
 * construction.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.miratra.norterex.Icons;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Pull request provider for Bitbucket Server repositories. Only repository ids of type
 * BitbucketServerRepositoryId are handled, and every view item it produces is a BitbucketServerPullRequestReference wrapped in a
 * RepositoryUpdateHandler.
 */
public class BitbucketServerProvider extends AbstractPullRequestProvider {
    /**
     * Refresh, failure and warning icons, with the fourth slot left null; getMode returns this
     * same instance.
     */
    public static final ImageSet DESCRIPTOR = new ImageSet(
        Icons.getSmallBitbucketRefreshImage(),
        Icons.getSmallBitbucketFailureImage(),
        Icons.getSmallBitbucketWarningImage(),
        null
    );
    /**
     * These are kept alongside the copies passed to super because addComment, createJob and
     * getCommentActions use them directly.
     */
    private final ServiceLocator account;
    private final ActionContext2 credentials;
    private final ActionOptions httpClient;

    @Nullable
    public static SiteConfigurations findConfiguration(@NotNull SourceSelection selection, @NotNull ServiceLocator locator) {
        // Delegates to StashActionBase; the result is null when no configuration is found for the
        // selection.
        return StashActionBase.findConfiguration(selection, locator);
    }

    @NotNull
    public static ResourceUri commitUrl(@NotNull ProviderEntry entry, @NotNull Sha1Digest sha) {
        StashAccountInfo info = (StashAccountInfo)entry.getInfo();
        // The cast assumes the entry's source is a BitbucketServerRepositoryId, which isSupported requires of
        // repositories this provider handles.
        FsPath path = FsPath.fromPath("projects").append(((BitbucketServerRepositoryId)entry.getSource()).getOriginalPath());
        // The URL is the account's root URL followed by projects, the repository's original path,
        // and commits/ with the SHA in hex.
        ResourceUri url = ResourceUri.append(info.getRootUrl(), path.resolveString("commits/" + sha.toHexString()));

        return url;
    }

    public BitbucketServerProvider(@NotNull ServiceLocator account, @NotNull ResolutionStore resolutionStore, @NotNull ActionContext2 credentials, @NotNull ActionOptions httpClient) {
        // The same PullRequestTerms.terms object is given to the base, returned by getSnapshot and
        // used to label items and describe the provider.
        super(HostingService.stasha, "Bitbucket Server", LinkCreator.IDENTITY, PullRequestTerms.terms, resolutionStore, account, credentials, httpClient, true, "stash");
        this.account = account;
        this.credentials = credentials;
        this.httpClient = httpClient;
    }

    protected BitbucketServerCache newCache(@NotNull SiteConfigurations configurations, @NotNull SourceSelection selection, @NotNull LinkCreator linkCreator, BitbucketServerCache previous) {
        // previous is not used, so every load builds a fresh cache from the configurations.
        return new BitbucketServerCache(configurations, selection, linkCreator);
    }

    @Override
    public ChangeGroup getSnapshot() {
        return PullRequestTerms.terms;
    }

    @Override
    public ImageSet getMode() {
        return DESCRIPTOR;
    }

    protected void addCommits(@NotNull BitbucketServerCache cache, @NotNull GraphSource graph, @NotNull Repository6 repository) {
        Iterator iterator = cache.getPullRequests().values().iterator();

        while(iterator.hasNext()) {
            PullRequestRef ref = (PullRequestRef)iterator.next();
            // Each pull request adds one annotation on its head commit, keyed by its ref name;
            // passing this lets collectRefs recognise the items this provider made.
            cache.putAnnotation(ref.getHeadCommit(), new HostingPullRequestItem(ref.getRefName(), ref.getHeadCommit(), this));
        }

    }

    @Override
    public void collectRefs(@NotNull GraphSource graph, @NotNull NodeRegistry registry) {
        // Unregistering the root first clears refs from an earlier run, so only pull requests in
        // the current entries are registered again.
        registry.unregister(this.getPullRequestsRoot());
        Collection nodes = this.getEntries(graph.getRepository()).values();
        Iterator iterator = nodes.iterator();

        while(iterator.hasNext()) {
            BranchFilter node = (BranchFilter)iterator.next();
            if (node instanceof HostingPullRequestItem) {
                HostingPullRequestItem hostingItem = (HostingPullRequestItem)node;
                // The identity check skips items whose getCache is not this provider instance.
                if (hostingItem.getCache() == this) {
                    CommitRef3 head = hostingItem.getPullRequest();
                    Sha1Digest sha = hostingItem.getRef();
                    registry.register(RefAnchor.of(head), sha, this.getPullRequestsRoot(), head);
                }
            }
        }

    }

    protected List buildItems(@NotNull BitbucketServerCache cache, @NotNull Map pulls, @NotNull Set refs, @NotNull Map titles, @NotNull Repository4 refsStore) {
        List items = new ArrayList();
        // A single commits set is shared across every addMatchingItem call in this loop.
        Set commits = new HashSet();
        Iterator iterator = pulls.values().iterator();

        while(iterator.hasNext()) {
            PullRequestRef ref = (PullRequestRef)iterator.next();
            ProviderPullRequestItem pullRequestItem = new ProviderPullRequestItem(ref, ref.getRepository(), PullRequestTerms.terms);
            this.addMatchingItem(pullRequestItem, commits, titles, items);
        }

        // Drop the server's pull request refs.
        refs.removeIf((Object ref) -> {
            // This mutates the caller's set: a ref named refs/pulls/12/from is removed, while
            // refs/heads/main is kept.
            return ((CommitRef3)ref).getFullName().startsWith("refs/pulls/");
        });
        return items;
    }

    @Override
    public boolean isSupported(@NotNull RepositoryId repoId) {
        return repoId instanceof BitbucketServerRepositoryId;
    }

    protected ProviderOperation createView(@NotNull BitbucketServerCache cache, boolean careful, @Nullable Set selection, @NotNull PrioritizedClientEnvironmentFactory view, @NotNull PullRequestRefresher refresher, @NotNull ServiceLocator account, @NotNull ShellScope scope) {
        return new BitbucketServerRefresh(cache, careful, selection, view, refresher, account, scope);
    }

    @Override
    protected List sortItems(Set items, @NotNull LinkCreator linkCreator) {
        List result = new ArrayList();
        // sortNodes decides the order, and every item must be a
        // BitbucketServerPullRequestReference or the cast throws ClassCastException.
        Iterator iterator = this.sortNodes(items).iterator();

        while(iterator.hasNext()) {
            BitbucketServerPullRequestReference item = (BitbucketServerPullRequestReference)iterator.next();
            result.add(new RepositoryUpdateHandler(item, linkCreator));
        }

        return result;
    }

    @Override
    public final boolean canView(@NotNull RepoPaths paths, @NotNull Sha1Digest sha) {
        // getStateIfEnabled yields null when no enabled state exists for these paths, and the
        // method then answers false.
        BitbucketServerCache cache = (BitbucketServerCache)this.getStateIfEnabled(paths);
        if (cache == null) {
            return false;
        } else {
            return HostingDataCache.findNodeFor(sha, cache) != null;
        }
    }

    @Override
    @Nullable
    public String getDescription(@NotNull RepoPaths paths, @NotNull CommentRow node) {
        // Without state for these paths, nothing is described, even for a CommitComment.
        if (!this.hasState(paths)) {
            return null;
        }
        if (node instanceof CommitComment) {
            CommitComment comment = (CommitComment)node;
            RepositoryId repository = comment.getCommit3();
            if (!(repository instanceof BitbucketServerRepositoryId)) {
                return null;
            }

            CommitSequenceKey sequenceKey = comment.getCommit().getRepository();
            // For a commit named feature with sequence 3, this gives the canonical path with
            // feature/3 appended.
            FsPath path = repository.getCanonicalPath().resolveString(sequenceKey.getCommit().getName() + "/" + sequenceKey.getSequence());
            return path.getPathString();
        } else {
            return null;
        }
    }

    public boolean addComment(@NotNull RepoPaths paths, @NotNull Sha1Digest sha, @NotNull BitbucketServerCache cache) {
        // The node is null when no pull request matches the SHA; no dialog opens then, and the
        // method returns false.
        BitbucketServerPullRequestReference item = (BitbucketServerPullRequestReference)HostingDataCache.findNodeFor(sha, cache);
        if (item == null) {
            return false;
        } else {
            ShellScope shellScope = this.credentials.getShellScope();
            // The first lambda builds the dialog from the cache's repository ids and the first
            // column layout. The second builds the StashCommentAction for the SHA with the label
            // the dialog provides.
            this.openDialog(() -> {
                return CommentDialog.newAddComment(new ArrayList(RepositoryMatches.repositoryIds(cache.getEnvironment())), "Bitbucket Server", this.account.getTagManager().getColumnLayout().getFirst(), shellScope);
            }, null, item, cache.getRepository(), "Add Comment", (repo, label, selection, locator) -> {
                return new StashCommentAction(sha, null, label, this, locator);
            }, shellScope);
            // True only means an item was found and openDialog was called.
            return true;
        }
    }

    @Override
    @Nullable
    public ResourceUri buildUrl(@NotNull ProviderEntry entry, @NotNull Sha1Digest sha) {
        return commitUrl(entry, sha);
    }

    @Override
    public String describe(@NotNull RepoPaths paths) {
        return PullRequestTerms.terms.getLabel();
    }

    @Override
    public boolean isEnabledFor(@NotNull RepoPaths paths) {
        return this.hasState(paths);
    }

    @Override
    @NotNull
    protected AbstractPullRequestCreator createPullRequestAction(@NotNull ProviderRefreshRequester refresh, @NotNull ServiceLocator account, @NotNull ActionContext3 context) {
        return new PullRequestSync(refresh, account, context);
    }

    protected Action createJob(@NotNull BitbucketServerPullRequestReference item, @NotNull SourceSelection selection) {
        return new BitbucketServerMergePullRequestAction(item, selection, this.credentials, this.httpClient, this.getKind(), this.account);
    }

    @Override
    protected boolean canEdit(@NotNull AbstractPullRequestActivity activity) {
        // Any BaseComment can be edited, and canReply uses the same test.
        return activity instanceof BaseComment;
    }

    @Override
    protected boolean isActionable(@NotNull DirectedRelation relation) {
        return relation instanceof BitbucketServerPullRequestReference;
    }

    @Override
    protected boolean canReply(@NotNull AbstractPullRequestActivity activity) {
        return activity instanceof BaseComment;
    }

    @Override
    @NotNull
    protected MergeFactory getCommentActions() {
        // A new factory is built on every call.
        return new StashActionFactory(this.account, this);
    }

    @Override
    protected HostingDataCache loadState(@NotNull RepositoryMatches status, @NotNull SourceSelection selection, @NotNull LinkCreator linkCreator, @Nullable HostingDataCache previous) {
        // The cast requires that the RepositoryMatches passed in is a SiteConfigurations.
        return this.newCache((SiteConfigurations)status, selection, linkCreator, (BitbucketServerCache)previous);
    }

    @Override
    protected void refreshFrom(@NotNull HostingDataCache cache, @NotNull GraphSource graph, @NotNull Repository6 repository) {
        this.addCommits((BitbucketServerCache)cache, graph, repository);
    }

    @Override
    protected List collectItems(@NotNull HostingDataCache cache, @NotNull Map pulls, @NotNull Set refs, @NotNull Map titles, @NotNull Repository4 refsStore) {
        return this.buildItems((BitbucketServerCache)cache, pulls, refs, titles, refsStore);
    }

    @Override
    protected ProviderOperation createPanel(@NotNull HostingDataCache cache, boolean careful, @Nullable Set selection, @NotNull PrioritizedClientEnvironmentFactory view, @NotNull PullRequestRefresher refresher, @NotNull ServiceLocator account, @NotNull ShellScope scope) {
        return this.createView((BitbucketServerCache)cache, careful, selection, view, refresher, account, scope);
    }

    @Override
    protected Action createActionFor(@NotNull DirectedRelation relation, @NotNull SourceSelection selection) {
        // The cast matches the one type that isActionable accepts.
        return this.createJob((BitbucketServerPullRequestReference)relation, selection);
    }

    @Override
    protected boolean addComment(@NotNull RepoPaths paths, @NotNull Sha1Digest sha, @NotNull HostingDataCache cache) {
        // Casting the cache selects the typed public overload, so this method does not call
        // itself.
        return this.addComment(paths, sha, (BitbucketServerCache)cache);
    }
}
