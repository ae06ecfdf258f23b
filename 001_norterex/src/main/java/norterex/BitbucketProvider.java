/*
 * Adapts the generic pull-request provider to Bitbucket repositories. Each base-class hook
 * (loadState, refreshFrom, collectItems, createPanel, the generic addComment) casts the shared
 * HostingDataCache to BitbucketRevisionTree and calls a typed method here. Loading builds a fresh
 * tree. Refreshing annotates each pull request's head commit in that tree. collectRefs then reads
 * those annotations back and registers them as refs under the pull-requests root. The service
 * locator, action context and action options passed to the constructor are kept for the dialogs
 * and actions this provider creates later.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.norterex.Icons;

public class BitbucketProvider extends AbstractPullRequestProvider {
	/**
	 * Refresh, failure and warning images, with null in the fourth slot; getMode returns this same
	 * instance.
	 */
	public static final ImageSet SPEC = new ImageSet(Icons.getSmallBitbucketRefreshImage(), Icons.getSmallBitbucketFailureImage(), Icons.getSmallBitbucketWarningImage(), null);

	private final ServiceLocator serviceLocator;
	private final ActionContext2 actionContext;
	private final ActionOptions actionOptions;

	@Nullable
	public static BitbucketConfig findConfiguration(@NotNull SourceSelection selection, @NotNull ServiceLocator serviceLocator) {
		return BitbucketOperation.findConfiguration(selection, serviceLocator);
	}

	@NotNull
	public static ResourceUri getCommitFile(@NotNull ProviderEntry entry, @NotNull Sha1Digest commitId) {
		// The cast assumes the entry's source is a BitbucketRepositoryId, which is what isSupported
		// admits. Any other source type throws ClassCastException.
		BitbucketRepositoryId source = (BitbucketRepositoryId) entry.getSource();
		FsPath basePath = source.getCanonicalPath();
		// The commit's hex digest becomes the last segment under a "commits" folder of the
		// repository's canonical path. The whole path is then appended to
		// BitbucketConfig.BITBUCKET_URL, so buildUrl and this method produce the same link.
		FsPath pullRequestFolder = basePath.resolveString("commits/" + commitId.toHexString());
		return ResourceUri.append(BitbucketConfig.BITBUCKET_URL, pullRequestFolder);
	}

	public BitbucketProvider(@NotNull ServiceLocator serviceLocator, @NotNull ResolutionStore resolutionStore, @NotNull ActionContext2 actionContext, @NotNull ActionOptions actionOptions) {
		// The same providerNames group is also what getSnapshot returns and what buildNodes tags
		// every ProviderPullRequestItem with.
		super(HostingService.bitbucket, "Bitbucket", LinkCreator.IDENTITY, BitbucketProviderNames.providerNames, resolutionStore, serviceLocator, actionContext, actionOptions, true, "bitbucket");
		this.serviceLocator = serviceLocator;
		this.actionContext = actionContext;
		this.actionOptions = actionOptions;
	}

	/**
	 * The previous tree is not reused; every load builds a new tree from the config, selection and
	 * link creator.
	 */
	protected BitbucketRevisionTree createRevisionTree(@NotNull BitbucketConfig config, @NotNull SourceSelection selection, @NotNull LinkCreator creator, BitbucketRevisionTree old) {
		return new BitbucketRevisionTree(config, selection, creator);
	}

	@Override
	public ChangeGroup getSnapshot() {
		return BitbucketProviderNames.providerNames;
	}

	@Override
	public ImageSet getMode() {
		return SPEC;
	}

	/**
	 * Only pull-request heads are annotated, keyed by head commit, and each annotation names the
	 * ref and points back to this provider; collectRefs relies on that back-reference.
	 */
	protected void populateTree(@NotNull BitbucketRevisionTree tree, @NotNull GraphSource graph, @NotNull Repository6 commits) {
		Map<?, PullRequestRef> pullRequests = tree.getPullRequests();
		for (PullRequestRef ref : pullRequests.values()) {
			Sha1Digest last = ref.getHeadCommit();
			tree.putAnnotation(last, new HostingPullRequestItem(ref.getRefName(), last, this));
		}
	}

	@Override
	public void collectRefs(@NotNull GraphSource treeData, @NotNull NodeRegistry references) {
		// Clearing the pull-requests root before re-registering keeps refs of pull requests that
		// are no longer present from lingering after a refresh.
		references.unregister(getPullRequestsRoot());
		for (BranchFilter config : (Collection<BranchFilter>) getEntries(treeData.getRepository()).values()) {
			if (config instanceof HostingPullRequestItem) {
				HostingPullRequestItem pullRequest = (HostingPullRequestItem) config;
				// Entries of the repository can come from other providers; only annotations whose
				// cache is this provider are registered here.
				if (pullRequest.getCache() == this) {
					CommitRef3 commit = pullRequest.getPullRequest();
					Sha1Digest lastCommit = pullRequest.getRef();
					// Each ref is anchored on the pull request's ref and placed at its last (head)
					// commit under the shared pull-requests root.
					references.register(RefAnchor.of(commit), lastCommit, getPullRequestsRoot(), commit);
				}
			}
		}
	}

	protected List buildNodes(@NotNull BitbucketRevisionTree data, @NotNull Map pullRequests, @NotNull Set heads, @NotNull Map lastHeads, @NotNull Repository4 refState) {
		List result = new ArrayList();

		// Starts empty for each call and is handed to addMatchingItem for every pull request in
		// turn, so all items share one set.
		Set<CommitRef3> removed = new HashSet<>();
		for (Object o : pullRequests.values()) {
			PullRequestRef request = (PullRequestRef) o;
			addMatchingItem(new ProviderPullRequestItem(request, request.getRepository(), BitbucketProviderNames.providerNames), removed, lastHeads, result);
		}

		// This mutates the caller's heads set: any head whose full name starts with "refs/pulls/"
		// is removed, so those heads are not also shown as ordinary branches.
		heads.removeIf((Predicate<CommitRef3>) head -> head.getFullName().startsWith("refs/pulls/"));
		return result;
	}

	@Override
	public boolean isSupported(@NotNull RepositoryId id) {
		return id instanceof BitbucketRepositoryId;
	}

	public ProviderOperation createTreeModel(@NotNull BitbucketRevisionTree tree, boolean visible, @Nullable Set expected, @NotNull PrioritizedClientEnvironmentFactory factory, @NotNull PullRequestRefresher refresher, @NotNull ServiceLocator serviceLocator, @NotNull ShellScope shellScope) {
		return new BitbucketRefresh(tree, visible, expected, factory, refresher, serviceLocator, shellScope);
	}

	@Override
	protected List sortItems(Set items, @NotNull LinkCreator creator) {
		List result = new ArrayList();
		// The order from sortNodes is kept; each item is only wrapped in a BitbucketConfigurable
		// bound to the given link creator.
		for (RepositoryPullRequest item : (List<RepositoryPullRequest>) sortNodes(items)) {
			result.add(new BitbucketConfigurable(item, creator));
		}
		return result;
	}

	@Override
	public final boolean canView(@NotNull RepoPaths data, @NotNull Sha1Digest id) {
		// A null state means the provider is disabled or has nothing loaded for this data, so no
		// commit can be viewed.
		BitbucketRevisionTree tree = (BitbucketRevisionTree) getStateIfEnabled(data);

		if (tree == null) {
			return false;
		}
		return HostingDataCache.findNodeFor(id, tree) != null;
	}

	@Override
	@Nullable
	public String getDescription(@NotNull RepoPaths treeData, @NotNull CommentRow node) {
		if (!hasState(treeData)) {
			return null;
		}

		if (node instanceof CommitComment) {
			CommitComment comment = (CommitComment) node;
			RepositoryId repository = comment.getCommit3();

			// Only BitbucketRepositoryId repositories produce a description. The value is the canonical
			// path plus "<full ref name>/<sequence>", for example ".../refs/heads/main/3".
			if (!(repository instanceof BitbucketRepositoryId)) {
				return null;
			}
			CommitSequenceKey key = comment.getCommit().getRepository();

			// The ref's full name comes from the key's commit and the sequence number is appended
			// after a slash.
			return repository.getCanonicalPath().resolveString(key.getCommit().getName() + "/" + key.getSequence()).getPathString();
		}
		return null;
	}

	public boolean addComment(@NotNull RepoPaths data, @NotNull Sha1Digest id, @NotNull BitbucketRevisionTree tree) {
		// A commit with no pull-request node in the tree returns false without opening any dialog.
		RepositoryPullRequest request = (RepositoryPullRequest) HostingDataCache.findNodeFor(id, tree);
		if (request == null) {
			return false;
		}

		// The scope is read once so the dialog supplier and the open call work in the same shell
		// scope.
		ShellScope scope = actionContext.getShellScope();
		openDialog(() -> {
			List configs = new ArrayList(RepositoryMatches.repositoryIds(tree.getEnvironment()));
			// The dialog is offered a copy of the repository ids matched by the tree's
			// environment, plus the first column layout from the tag manager.
			return CommentDialog.newAddComment(configs, "Bitbucket", serviceLocator.getTagManager().getColumnLayout().getFirst(), scope);
		}, null, request, tree.getRepository(), "Add Comment", (requestOperation, dialogClient, target, locator) -> new AddCommentAction(id, null, dialogClient, BitbucketProvider.this, locator), scope);
		return true;
	}

	@Override
	@NotNull
	public ResourceUri buildUrl(@NotNull ProviderEntry entry, @NotNull Sha1Digest id) {
		// Inherits the cast in getCommitFile, so only entries whose source is a
		// BitbucketRepositoryId are valid.
		return getCommitFile(entry, id);
	}

	@Override
	public String describe(@NotNull RepoPaths treeData) {
		return BitbucketProviderNames.providerNames.getDisplayName();
	}

	@Override
	public boolean isEnabledFor(@NotNull RepoPaths treeData) {
		return hasState(treeData);
	}

	@Override
	@NotNull
	protected AbstractPullRequestCreator createPullRequestAction(@NotNull ProviderRefreshRequester listener, @NotNull ServiceLocator serviceLocator, @NotNull ActionContext3 actionContext) {
		return new BitbucketCreatePullRequestAction(listener, serviceLocator, actionContext);
	}

	protected Action createFolderView(@NotNull RepositoryPullRequest node, @NotNull SourceSelection foldering) {
		// Despite the method name, the action built is a MergePullRequestAction for the given pull
		// request node.
		return new MergePullRequestAction(node, foldering, actionContext, actionOptions, getKind(), serviceLocator);
	}

	@Override
	protected boolean canEdit(@NotNull AbstractPullRequestActivity activity) {
		// Editing and replying (canReply) are both limited to activities that are
		// AbstractRevisionBase instances.
		return activity instanceof AbstractRevisionBase;
	}

	@Override
	protected boolean isActionable(@NotNull DirectedRelation article) {
		return article instanceof RepositoryPullRequest;
	}

	@Override
	protected boolean canReply(@NotNull AbstractPullRequestActivity article) {
		return article instanceof AbstractRevisionBase;
	}

	@Override
	@NotNull
	protected MergeFactory getCommentActions() {
		return new BitbucketOperationFactory(serviceLocator, BitbucketProvider.this);
	}

	@Override
	protected Action createActionFor(@NotNull DirectedRelation node, @NotNull SourceSelection foldering) {
		// isActionable admits only RepositoryPullRequest nodes, which this cast relies on.
		return createFolderView((RepositoryPullRequest) node, foldering);
	}

	@Override
	public boolean addComment(@NotNull RepoPaths data, @NotNull Sha1Digest id, @NotNull HostingDataCache tree) {
		// Bridges the generic overload to the Bitbucket one; a cache of any other type throws
		// ClassCastException.
		return addComment(data, id, (BitbucketRevisionTree) tree);
	}

	@Override
	protected HostingDataCache loadState(@NotNull RepositoryMatches config, @NotNull SourceSelection selection, @NotNull LinkCreator linkCreator, HostingDataCache data) {
		return createRevisionTree((BitbucketConfig) config, selection, linkCreator, (BitbucketRevisionTree) data);
	}

	@Override
	public ProviderOperation createPanel(@NotNull HostingDataCache state, boolean busy, @Nullable Set expected, @NotNull PrioritizedClientEnvironmentFactory envFactory, @NotNull PullRequestRefresher refresher, @NotNull ServiceLocator serviceLocator, @NotNull ShellScope shellScope) {
		return createTreeModel((BitbucketRevisionTree) state, busy, expected, envFactory, refresher, serviceLocator, shellScope);
	}

	@Override
	protected void refreshFrom(@NotNull HostingDataCache state, @NotNull GraphSource graph, @NotNull Repository6 commits) {
		populateTree((BitbucketRevisionTree) state, graph, commits);
	}

	@Override
	protected List collectItems(@NotNull HostingDataCache data, @NotNull Map pullRequests, @NotNull Set heads, @NotNull Map hosting, @NotNull Repository4 refState) {
		return buildNodes((BitbucketRevisionTree) data, pullRequests, heads, hosting, refState);
	}
}
