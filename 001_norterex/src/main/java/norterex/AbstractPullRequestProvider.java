/*
 * Connects a code-hosting service to the repository views by showing its pull requests and review
 * comments, and it leaves loading, item building, sorting and action creation to subclasses. State
 * for each repository lives in stateStore under the source and this provider. refresh builds and
 * stores that state, and the tree, comment, menu and painting callbacks read it back through
 * getState, which returns null while the hosting-provider preference is off. Reads and swaps of
 * the stored state happen while holding this object's monitor. attach notifies the registered
 * listeners only when the given state is still the one stored. Actions receive the current mode
 * and record usage events through logEvent.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractPullRequestProvider implements RepositoryViewContext, ItemProvider
{
	private static final Logger2 log = Log.getLogger("norterex.hosting");
	/**
	 * Shared end-eliding helper that paintCell uses to cut comment titles down to the space left
	 * beside the author and date text.
	 */
	private static final TextElider ellipsizer = TextElider.endElider;

	@NotNull private final HostingService host;
	private final LabelledItem listModel;
	private final ChangeNotifier listeners = new ChangeNotifier();
	/**
	 * Maps a (repository root path, head ref) Pair to an ObjectHolder. isAllowed creates the
	 * holder on first use and hands the same one to every later pull-request creation for that
	 * pair.
	 */
	private final Map pendingCache = new HashMap<>();

	final String providerName;
	final ServiceLocator context;
	final ActionContext2 ui;
	private final RefRootKind pullRequestsRoot;
	private final LinkCreator order;
	@NotNull private final String providerId;
	/**
	 * Passed to every fetch, reject, comment and delete action this class creates. It starts as
	 * NONE and is replaced through setMode.
	 */
	ProviderRefreshRequester mode = ProviderRefreshRequester.NONE;

	private final ResolutionStore stateStore;
	private final ChangeGroup typeDescriptor;
	private final ActionOptions settings;
	/**
	 * Decides whether comments may be placed on the LEFT side of a comparison; isSelectable always
	 * allows the RIGHT side.
	 */
	private final boolean leftEnabled;

	/**
	 * Holds a (comment id, draft text) pair. openDialog reads it to restore unsent text when the
	 * same comment is opened again. It is volatile so that a value written on another thread is
	 * seen here without locking.
	 */
	volatile Pair2 cachedDraft;

	protected AbstractPullRequestProvider(
		@NotNull HostingService host,
		@NotNull String providerName,
		@NotNull LinkCreator order,
		@NotNull ChangeGroup typeDescriptor,
		@NotNull ResolutionStore stateStore,
		@NotNull ServiceLocator context,
		@NotNull ActionContext2 ui,
		@NotNull ActionOptions settings,
		boolean leftEnabled,
		String providerId)
	{
		this.host = host;
		this.providerName = providerName;
		this.order = order;
		// The group node that pull-request items are placed under, with an ordering value one past
		// BranchTreeBuilder.pluginsOrder.
		this.listModel = new LabelledItem(typeDescriptor.getTitlePlural(), BranchTreeBuilder.pluginsOrder + 1, null);
		// getRefDecoration returns this root kind for listModel and for no other node.
		this.pullRequestsRoot = RefRootKind.of(typeDescriptor.getTitlePlural(), "pull-requests://", true);
		this.stateStore = stateStore;
		this.context = context;
		this.ui = ui;
		this.typeDescriptor = typeDescriptor;
		this.settings = settings;
		this.leftEnabled = leftEnabled;
		this.providerId = providerId;
	}

	@Nullable
	protected abstract ResourceUri buildUrl(@NotNull ProviderEntry state, @NotNull Sha1Digest id);

	protected abstract boolean isSupported(@NotNull RepositoryId clientHandle);

	@Override
	public final boolean accepts(@NotNull RepoPaths source)
	{
		// Checks only whether a stored state exists and is initialized. Unlike getState, it does
		// not consult the hosting-provider preference.
		final HostingDataCache state = stateStore.findResolution(source, this);
		return state != null && state.isInitialized();
	}

	@Override
	@NotNull
	public final List resolve(
		@NotNull RepoPaths source,
		@NotNull Set filters,
		@NotNull Repository4 range,
		@NotNull Set existingItems)
	{
		final HostingDataCache state;
		// The store is read under the same monitor that refresh holds while it swaps the state, so
		// this read never sees a half-finished swap.
		synchronized (this) {
			state = stateStore.findResolution(source, this);
		}
		if (state == null)
			return Collections.emptyList();

		// hasState repeats the lookup through getState, which also returns empty when the
		// preference is off.
		if (!hasState(source))
			return Collections.emptyList();

		// Existing items are indexed by key so that collectItems can reuse them, for example
		// through addMatchingItem, instead of building fresh nodes.
		Map map = new HashMap<>();
		// The raw set is cast element by element, so an element that is not an ExtendedRefListener
		// throws ClassCastException here.
		for (ExtendedRefListener item: (Set<ExtendedRefListener>)existingItems) {
			map.put(item.getKey(), item);
		}

		return collectItems(state, state.getPullRequests(), filters, map, range);
	}

	protected abstract List collectItems(
		@NotNull HostingDataCache state,
		@NotNull Map pulls,
		@NotNull Set allowedRefs,
		@NotNull Map existingItems,
		@NotNull Repository4 range);

	protected abstract List sortItems(Set set, @NotNull LinkCreator order);

	@Override
	public final void selectItem(@NotNull BranchContent logic)
	{
		// Must run on the SWT thread because updateItems replaces children of live tree nodes.
		DisplayManager.checkSwtThread();

		final RepoPaths source = logic.getSource();
		final HostingDataCache state;
		synchronized (this) {
			state = stateStore.findResolution(source, this);
		}

		// state may be null. In that case mergeReviews adds nothing, so listModel and every branch
		// get empty pull-request children.
		updateItems(logic, state);
	}

	protected abstract void refreshFrom(
		@NotNull HostingDataCache state,
		@NotNull GraphSource info,
		@NotNull Repository6 range);

	@Override
	@Nullable
	public final RefRootKind getRefDecoration(@NotNull RepoPaths source, @NotNull NodeRef ref)
	{
		// Uses an identity check, so only the exact listModel instance gets the pull-requests
		// root.
		if (ref == listModel)
			return pullRequestsRoot;
		else
			return null;
	}

	@Override
	@Nullable
	public final Titled getRefLabel(@NotNull RepoPaths source, @NotNull ExtendedRefListener node)
	{
		// Only provider items get a label, which is taken from the pull request's ref name.
		if (node instanceof ProviderPullRequestItem)
			return RefAnchor.of(((ProviderPullRequestItem)node).getPullRequest().getRefName());
		else
			return null;
	}

	@Override
	public final void save(@NotNull RepoPaths tree, @NotNull List nodes, @NotNull RefMultimap graph)
	{
		// A cheap check made before taking the lock, so repositories without state return at once.
		if (!hasState(tree))
			return;

		synchronized (this) {
			HostingDataCache state = stateStore.findResolution(tree, this);
			if (state == null)
				return;

			// The group node is added only when at least one relation is selected. The loop below
			// still adds every provider item under it.
			final Set relations = state.getSelectedRefs();
			if (relations != null && !relations.isEmpty())
				graph.addRef(listModel);
		}

		for (ExtendedRefListener node : (List<ExtendedRefListener>)nodes) {
			if (!(node instanceof ProviderPullRequestItem)) {
				continue;
			}

			final ProviderPullRequestItem item = (ProviderPullRequestItem)node;
			// Each provider item becomes a commit entry of the listModel group.
			graph.addCommit(listModel, item);
		}
	}

	@Override
	@Nullable
	public BranchTreeNode lookup(
		@NotNull RepoPaths source,
		@NotNull ColumnRendererFactory item,
		@NotNull Set parents,
		@NotNull Set existingItems)
	{
		// Pairs a provider item with a local pull-request item, in either direction, when they
		// share the same DirectedRelation. Returns the first matching parent.
		if (item instanceof ProviderPullRequestItem) {
			final ChangeLinkDescriber local = ((ProviderPullRequestItem)item).getLocalItem();
			// When the item has no local counterpart, relation is null, and it matches a local
			// item whose getLink is also null.
			final DirectedRelation relation = local != null ? local.getLink() : null;
			for (BranchTreeNode parent : (Set<BranchTreeNode>)parents) {
				final ColumnRendererFactory child = parent.getItem();
				if (!(child instanceof PullRequestItemBase)) {
					continue;
				}
				if (Objects.equals(relation, ((PullRequestItemBase)child).getLink())) {
					return parent;
				}
			}
		} else if (item instanceof PullRequestItemBase) {
			final DirectedRelation relation = ((PullRequestItemBase)item).getLink();
			for (BranchTreeNode parent : (Set<BranchTreeNode>)parents) {
				final ColumnRendererFactory child = parent.getItem();
				if (!(child instanceof ProviderPullRequestItem)) {
					continue;
				}
				final ChangeLinkDescriber local = ((ProviderPullRequestItem)child).getLocalItem();
				if (Objects.equals(relation, local != null ? local.getLink() : null)) {
					return parent;
				}
			}
		}
		return null;
	}

	@Override
	public final boolean isNamed(@NotNull RepoPaths tree, @NotNull String id)
	{
		// This provider never claims a name, whatever the id.
		return false;
	}

	@Override
	public final void addListener(@NotNull ChangeListener2 l)
	{
		// Wraps the listener so that it receives the notifier's source cast back to this provider
		// type.
		listeners.addListener(source -> l.notifyChanged((AbstractPullRequestProvider)source));
	}

	@Override
	public final void setHandler(@NotNull final ChangeListener2 handler)
	{
		// Registers the handler the same way as addListener.
		listeners.addListener(source -> handler.notifyChanged((AbstractPullRequestProvider)source));
	}

	@Override
	@NotNull
	public final synchronized List getComments(@NotNull RepoPaths tree)
	{
		final HostingDataCache state = getStateIfEnabled(tree);
		if (state == null)
			return Collections.emptyList();

		final Map mapped;
		final PullRequestSnapshot snapshot;

		// Both fields are read under the state's lock so that the mapped comments and the snapshot
		// come from the same moment.
		synchronized (state) {
			mapped = state.getMappedPulls();
			snapshot = state.getSnapshot();
		}

		List result = new ArrayList<>();
		if (mapped != null) {
			for (Sha1Digest id: (Set<Sha1Digest>)mapped.keySet())
				result.addAll((Collection)mapped.get(id));
		}
		if (snapshot != null) {
			for (Sha1Digest id: snapshot.getCommitIds()) {
				for (FsPath fileId: snapshot.getPaths(id)) {
					result.addAll(snapshot.getComments(id, fileId, CompareSide.BOTH));
				}
			}
		}
		return result;
	}

	@Override
	@NotNull
	public final synchronized List getBadges(@NotNull RepoPaths tree, @NotNull Sha1Digest id)
	{
		// Commit comments come first, then one AdditionalLineCommentsSection that bundles all line
		// comments of the commit, added only when there are any.
		List result = new ArrayList<>(getCommentsFor(tree, id));
		List items = getReviewItems(tree, id);
		if (items.size() > 0) {
			result.add(new AdditionalLineCommentsSection(items));
		}
		return result;
	}

	@Override
	public final synchronized void paint(@NotNull RepoPaths tree, @NotNull Sha1Digest id, @NotNull StyledTextSink out)
	{
		List comments = getCommentsFor(tree, id);
		if (comments.isEmpty())
			return;

		for (LogChooserHost comment: (List<LogChooserHost>)comments) {
			out.setIndex(2);
			// The comment body is written only when paintWithClip returns true for the header. The
			// index is set to 2 before the header and to 1 before the body.
			if (CommentUtils.paintWithClip(comment, out, context.getRepositoryManager().getDateFormat(), com.miratra.norterex.R.COMMENT_HEADER_BACKGROUND, com.miratra.norterex.R.COMMENT_HEADER_FOREGROUND)) {
				out.setIndex(1);
				comment.writeContent(out);
			}
		}
	}

	@NotNull
	public final synchronized List getReviewItems(@NotNull RepoPaths tree, @NotNull Sha1Digest id)
	{
		final HostingDataCache state = getStateIfEnabled(tree);
		if (state == null)
			return Collections.emptyList();

		final PullRequestSnapshot snapshot = state.getSnapshot();
		if (snapshot == null)
			return Collections.emptyList();

		List result = new ArrayList<>();
		for (FsPath fileId: snapshot.getPaths(id)) {
			result.addAll(snapshot.getComments(id, fileId, CompareSide.BOTH));
		}
		return result;
	}

	@Override
	public final boolean edit(@NotNull RepoPaths tree, @NotNull CommentRow source)
	{
		if (!hasState(tree))
			return false;

		// Editing goes through tryAddComment, which opens the edit dialog only for an
		// AbstractComment the user may edit.
		return tryAddComment(tree, source);
	}

	@Override
	public final boolean canReply(@NotNull RepoPaths tree, @NotNull CommentRow source)
	{
		if (!hasState(tree))
			return false;

		if (!(source instanceof AbstractComment))
			return false;

		AbstractComment node = (AbstractComment)source;

		// Whether a reply is possible is left to the subclass, which decides from the comment's
		// activity.
		return canReply(node.getCommit());
	}

	protected abstract boolean canReply(@NotNull AbstractPullRequestActivity c);

	@Override
	public final boolean reply(@NotNull RepoPaths tree, @NotNull CommentRow source)
	{
		if (!hasState(tree))
			return false;

		if (!(source instanceof AbstractComment))
			return false;

		AbstractComment node = (AbstractComment)source;
		// The state is looked up again because the preference may have been switched off since
		// hasState was checked.
		final HostingDataCache state = getStateIfEnabled(tree);
		if (state == null)
			return false;
		// The stored state's repository is used as the selection for the reply dialog.
		replyComment(node.getCommit(), state.getRepository());
		return true;
	}

	@Override
	public final boolean deleteAll(@NotNull RepoPaths tree, @NotNull List pps)
	{
		if (!hasState(tree))
			return false;

		// Only AbstractComment rows are deleted and others are ignored. The method returns true
		// even when none were left.
		List items = new ArrayList<>();
		for (CommentRow source: (List<CommentRow>)pps) {
			if (source instanceof AbstractComment) {
				items.add((AbstractComment) source);
			}
		}
		if (!items.isEmpty())
			deleteComments(tree, items);
		return true;
	}

	@Override
	public final boolean canMark(@NotNull RepoPaths tree, @NotNull Sha1Digest id)
	{
		final HostingDataCache state = getStateIfEnabled(tree);
		if (state == null)
			return false;

		// Records a usage event and then returns whatever addComment reports for this commit.
		logEvent("comment.create.commit");

		return addComment(tree, id, state);
	}

	protected abstract boolean isActionable(@NotNull DirectedRelation directedRelation);

	protected abstract boolean canEdit(@NotNull AbstractPullRequestActivity item);

	@NotNull
	protected abstract MergeFactory getCommentActions();

	protected abstract boolean addComment(
		@NotNull RepoPaths tree,
		@NotNull Sha1Digest id,
		@NotNull HostingDataCache state);

	@NotNull
	protected abstract AbstractPullRequestCreator createPullRequestAction(
		@NotNull ProviderRefreshRequester kind,
		@NotNull ServiceLocator locator,
		@NotNull ActionContext3 ui);

	@NotNull
	@Override
	public final List findRelated(@NotNull RepoPaths tree, @NotNull CommitNode headNode)
	{
		final HostingDataCache state = getStateIfEnabled(tree);
		final Sha1Digest id = headNode.getCommitId();
		if (state == null || id == null)
			return Collections.emptyList();

		if (!tryAddComment(tree, id))
			return Collections.emptyList();

		// Offers a single task labelled with the provider name that adds a comment to the head
		// commit.
		return Collections.singletonList(new ResolveHostTask(this, Localization.translateRequired("Add " + providerName + " Comment", ComponentKind.menuItem, null), state, id));
	}

	@Nullable
	public static DirectedRelation findByBranch(@NotNull HostingDataCache state, @NotNull String branch)
	{
		// Finds the one selected relation whose sequence key matches the branch name, and asserts
		// that no more than one matches. Returns null when nothing matches or when no refs are
		// selected.
		final Set relations = state.getSelectedRefs();
		if (relations == null)
			return null;

		Set matches = new HashSet<>();
		for (DirectedRelation relation: (Set<DirectedRelation>)relations) {
			if (PullRequestRef.matchesKey(relation.getEdge().getCommitSequenceKey(), branch)) {
				matches.add(relation);
			}
		}
		if (matches.size() > 0) {
			Assertions.assertTrue(matches.size() == 1);
			return (DirectedRelation)matches.iterator().next();
		} else {
			return null;
		}
	}

	@Override
	@NotNull
	public final synchronized List getRefBadges(@NotNull ChangeStatusInfo source, @NotNull CompareSide side)
	{
		// Returns the line comments for the file and revision of the given change, on the
		// requested side only.
		final HostingDataCache state = getStateIfEnabled(source.getRepo());
		if (state == null)
			return Collections.emptyList();

		final PullRequestSnapshot snapshot = state.getSnapshot();
		if (snapshot == null)
			return Collections.emptyList();

		final ChangeRef ref = source.getSource();
		if (ref == null)
			return Collections.emptyList();

		// getRef supplies the file path, and the change's revision supplies the commit.
		return snapshot.getComments(ref.getRevision(), source.getRef(), side);
	}

	@Nullable
	protected abstract Action createActionFor(@NotNull DirectedRelation relation, @NotNull SourceSelection selection);

	@Override
	public final boolean prepareRevelation(@NotNull SourceSelection selection, @NotNull TextSegment item, @NotNull MenuBuilder menu)
	{
		if (!hasState(selection.getSource()))
			return false;

		// Only comment nodes the user may edit get menu entries: Edit, enabled by isStageAllowed,
		// then Reply when allowed, then Delete. Returning true tells the caller that entries were
		// added.
		if (item instanceof HostingBranchNode) {
			HostingBranchNode hbn = (HostingBranchNode)item;
			AbstractPullRequestActivity node = hbn.getCommit();
			if (canEdit(node)) {
				Action edit = new EditCommentAction(selection.getSource(), hbn, this);
				edit.setEnabled(hbn.isStageAllowed());
				menu.add(edit);
				if (canReply(node))
					menu.add(new ReplyCommentAction(selection.getSource(), hbn, this));
				menu.add(new RefreshNodesTask(this, Localization.translateRequired("Delete Comment", ComponentKind.menuItem, null), hbn, selection));
				return true;
			}
		}
		return false;
	}

	@Override
	public final boolean paintCell(
		@NotNull RepoPaths tree,
		int left,
		int top,
		int width,
		TextSegment item,
		GC gc,
		ColorTheme theme)
	{
		if (!hasState(tree))
			return false;

		if (item instanceof HostingBranchNode) {
			AbstractPullRequestActivity node = ((HostingBranchNode)item).getCommit();
			Color color = theme.getColor("comment.textForeground");
			// Newlines are normalized and flattened so that the title fits on one painted line,
			// and editable comments are marked as pending.
			String title = StringUtils.normalizeNewlines(node.getTitle2()).replace("\n", " ");
			if (node.isEditable())
				title = "(pending) " + title;
			String info = node.getContext().getDisplayName() + " at " + context.getRepositoryManager().getDateFormat().format(node.getDate());
			// The author and date text is measured first, and the title gets what is left minus a
			// 20-pixel gap. For example, width 400 with info width 120 leaves 260 pixels for the
			// title.
			int textSize = gc.textExtent(info).x;
			String text = ellipsizer.elide(title, width - textSize - 20, gc);
			gc.setForeground(Assertions.requireNotNull(color));
			// The title is indented by depthOf, and the info text is right-aligned so that it ends
			// at the cell's right edge.
			gc.drawString(text, left + depthOf((HostingBranchNode)item), top, true);
			gc.drawString(info, left + width - textSize, top, true);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Indents 20 pixels for each ancestor comment, found by recursing through getParent. A reply
	 * to a reply gets 40, and a top-level comment gets 0.
	 */
	private static int depthOf(AbstractComment item)
	{
		AbstractComment parent = item.getParent();
		if (parent == null)
			return 0;
		else
			return 20 + depthOf(parent);
	}

	@Override
	public final boolean isRevealable(@NotNull SourceSelection selection, @NotNull TextSegment item)
	{
		if (!hasState(selection.getSource()))
			return false;

		// A comment node can be revealed only when tryAddComment opens an edit dialog for it.
		return tryAddComment(selection.getSource(), item);
	}

	@Override
	public final boolean paintRevelation(
		@NotNull SourceSelection selection,
		@NotNull Object item,
		int line,
		int lineCount,
		@NotNull MenuBuilder menu,
		boolean isMainDiffTable)
	{
		// Adds an "Add comment" action for a diff line, but only when the line's commit belongs to
		// a known pull-request relation.
		log.debug("Check addPreviewCreateAction for " + providerName);

		final HostingDataCache state = getStateIfEnabled(selection.getSource());
		if (state == null) {
			log.debug("  disabled (no configuration found)");
			return false;
		}

		log.debug("  enabled");
		// item is assumed to be a ChangeStatusInfo; any other type throws ClassCastException.
		ChangeStatusInfo source = (ChangeStatusInfo)item;
		ShellScope mainWindow = ui.getShellScope();
		ChangeRef ref = source.getSource();
		if (ref == null)
			return false;

		Sha1Digest commit = ref.getRevision();
		FsPath oldPath = source.getRef();

		// A commit that maps to no relation gets no action, because the comment needs a pull
		// request to attach to.
		DirectedRelation relation = HostingDataCache.findNodeFor(commit, state);
		if (relation == null)
			return false;

		menu.add(
			new AddCommentPreviewAction(
				this,
				Localization.translateRequired("Add " + providerName + " Comment", ComponentKind.menuItem, null),
				state,
				mainWindow,
				relation,
				selection,
				commit,
				oldPath,
				line,
				isMainDiffTable,
				lineCount));
		return true;
	}

	@Override
	public final boolean isSelectable(@NotNull RepoPaths tree, @NotNull CompareSide side)
	{
		final HostingDataCache state = getStateIfEnabled(tree);
		if (state == null) {
			log.debug("  disabled (no configuration found)");
			return false;
		}

		// A state can exist without loaded comments, so line selection is refused until they are
		// loaded.
		if (!state.isLoaded()) {
			log.debug("  state present, but comments are not enabled: is the pullRequestCommentPageLimit set to 0?");
			return false;
		}

		// Only LEFT and RIGHT are valid here; BOTH fails the assertion.
		Assertions.assertTrue(side == CompareSide.LEFT || side == CompareSide.RIGHT);

		// The RIGHT side is always allowed once state exists, and the LEFT side only when
		// leftEnabled is set.
		return hasState(tree) && (side == CompareSide.RIGHT || (leftEnabled && (side == CompareSide.LEFT)));
	}

	@Override
	public final boolean canCreate(@NotNull RepoPaths tree, @NotNull CommitRef3 sourceBranch, @Nullable CommitRef3 targetBranch)
	{
		final HostingDataCache state = getStateIfEnabled(tree);
		if (state == null || targetBranch == null)
			return false;

		// Creating is allowed only when the target branch has a remote ref that the state's
		// environment maps to a hosted repository.
		final RefName ref = targetBranch.getRemote();
		if (ref == null)
			return false;

		return RepositoryMatches.findRepository(state.getEnvironment(), ref) != null;
	}

	@Override
	public final boolean isAllowed(
		@NotNull SourceSelection selection,
		@NotNull final CommitRef3 head,
		@Nullable final CommitRef3 target)
	{
		if (!hasState(selection.getSource()))
			return false;

		logEvent("pr.create");

		// The same holder is returned for every call with the same root path and head, so repeated
		// create attempts for one branch share status.
		ObjectHolder statusHolder = (ObjectHolder)pendingCache.computeIfAbsent(
			new Pair(selection.getSource().getRootPath(), head),
			(Function<Pair, ObjectHolder>)cs -> new ObjectHolder());
		// target must be non-null here even though the parameter allows null.
		return createPullRequestAction(mode, context, ui).create(selection, head, Assertions.requireNotNull(target), statusHolder);
	}

	@Override
	@Nullable
	public final List findItems(@NotNull SourceSelection selection, @NotNull CommitNode headNode)
	{
		final HostingDataCache state = getStateIfEnabled(selection.getSource());
		if (state == null)
			return null;

		List result = new ArrayList<>();

		Object ref = headNode.getExtra();
		// Only items that this provider created are handled; any other extra gives null rather
		// than an empty list.
		if (ref instanceof HostingPullRequestItem && ((HostingPullRequestItem)ref).getCache() == this) {
			final CommitRef3 head = ((HostingPullRequestItem)ref).getPullRequest();
			final DirectedRelation relation = findByHead(selection.getSource(), this, head);
			if (relation == null) {
				return result;
			}

			final Action merge = createActionFor(relation, selection);
			if (merge != null)
				result.add(merge);

			final PullRequestRef pullRequest = state.findPullRequest(relation);
			// A null entry is inserted before the reject action only when local pull-request data
			// exists.
			if (pullRequest != null)
				result.add(null);

			result.add(
				new PullRequestRejectAction(
					relation,
					selection,
					ui,
					mode,
					context,
					getCommentActions(),
					typeDescriptor,
					() -> logEvent("pr.reject")));

			// Dropping local commits makes sense only when a local copy of the pull request
			// exists.
			if (pullRequest != null) {
				result.add(
					new DropLocalCommitsAction(
						Collections.singletonList(pullRequest),
						selection,
						ui,
						typeDescriptor,
						() -> logEvent("pr.dropLocal")));
			}
		} else {
			return null;
		}

		return result;
	}

	@Override
	public final void queueOperation(
		@NotNull SourceSelection selection,
		@NotNull List items,
		@NotNull TreeNavigator selectionSink,
		@NotNull ActionRegistry registry)
	{
		if (!hasState(selection.getSource()))
			return;

		// Zero items or several items offer only Drop Local Commits, gathered from the selected
		// provider items. Nothing is offered when none of them are provider items.
		if (items.size() != 1) {
			new ArrayList<>();
			List pullRequests = (List)items.stream().map(x -> {
				if (x instanceof ProviderPullRequestItem) {
					return ((ProviderPullRequestItem)x).getPullRequest();
				} else {
					return null;
				}
			}).filter(x -> x != null).collect(Collectors.toList());
			if (pullRequests.size() >= 1) {
				selectionSink.select(
					new DropLocalCommitsAction(
						pullRequests,
						selection,
						ui,
						typeDescriptor,
						() -> logEvent("pr.dropLocal")));
			}
			return;
		}

		// From here on exactly one item is selected.
		ColumnRendererFactory item = (ColumnRendererFactory)items.getFirst();

		if (item instanceof PullRequestItemBase) {
			final DirectedRelation relation = ((PullRequestItemBase)item).getLink();
			// The subclass can veto every action for this relation.
			if (!isActionable(relation))
				return;

			// Fetch is offered only for readable relations that PullRequestFetchOperation
			// considers fetchable.
			if (relation.getDirection().isReadable() && PullRequestFetchOperation.isFetchable(relation))
				selectionSink.select(
					new FetchAction(relation, selection, ui, mode, typeDescriptor, () -> logEvent("pr.fetch")));
			addOpenInWebAction(selectionSink, relation);
			// Reject is offered only for writable relations, after clearSelection has been called.
			if (relation.getDirection().isWritable()) {
				selectionSink.clearSelection();
				selectionSink.select(
					new PullRequestRejectAction(
						relation,
						selection,
						ui,
						mode,
						context,
						getCommentActions(),
						typeDescriptor,
						() -> logEvent("pr.reject")));
			}
		} else if (item instanceof ProviderPullRequestItem) {
			final ProviderPullRequestItem item2 = (ProviderPullRequestItem)item;
			final ChangeLinkDescriber local = item2.getLocalItem();
			if (local instanceof PullRequestItemBase) {
				DirectedRelation relation = local.getLink();
				// For a provider item, fetch additionally requires that the item has a status.
				if (item2.getStatus() != null && PullRequestFetchOperation.isFetchable(relation))
					selectionSink.select(
						new FetchAction(
							relation,
							selection,
							ui,
							mode,
							typeDescriptor,
							() -> logEvent("pr.fetch")));
				addOpenInWebAction(selectionSink, relation);

				selectionSink.clearSelection();

				// Merge, when the subclass supplies one, and reject require the relation to be
				// actionable and readable. clearSelection is called after the merge action.
				if (isActionable(relation) && relation.getDirection().isReadable()) {
					final Action merge = createActionFor(relation, selection);
					if (merge != null) {
						selectionSink.select(merge);
						selectionSink.clearSelection();
					}
					selectionSink.select(
						new PullRequestRejectAction(
							relation,
							selection,
							ui,
							mode,
							context,
							getCommentActions(),
							typeDescriptor,
							() -> logEvent("pr.reject")));
				}
			}
			// Drop Local Commits is always offered for a single provider item, whether or not it
			// has a local counterpart.
			selectionSink.select(
				new DropLocalCommitsAction(
					Collections.singletonList(item2.getPullRequest()),
					selection,
					ui,
					typeDescriptor,
					() -> logEvent("pr.dropLocal")));
		}
	}

	@Override
	@Nullable
	public final String getCommitUrl(@NotNull RepositoryInfo node, @NotNull CommitNode commit, @NotNull Set refs)
	{
		// Walks the environment entries whose sites match the single resolved provider and whose
		// remote matches one of the commit's refs. The first match sets the URL, and later matches
		// replace it only when their remote is the origin.
		HostingDataCache pullRequests = getStateIfEnabled(node);
		if (pullRequests == null)
			return null;

		ProviderEntry state = ProviderResolver.findSingleProvider(pullRequests.getEnvironment(), context);
		if (state == null)
			return null;

		ResourceUri result = null;
		for (SiteEntry instance: (List<SiteEntry>)pullRequests.getEnvironment().getEntries()) {
			// Skips entries that list no site with this provider's name.
			if (((List<SiteMatch>)instance.getSites()).stream().filter(n -> Objects.equals(((ProviderInfo)n.site).getName(), state.getInfo().getName())).findAny().isEmpty()) {
				continue;
			}

			Remote filter = instance.getSite();
			if (refs.stream().noneMatch(x -> filter.matchesRef((CommitRef3)x))) {
				continue;
			}

			// Once a URL is known, non-origin entries cannot override it. For example, a first
			// match on a non-origin remote followed by a match on origin ends with the origin's
			// URL.
			if (result != null && !filter.isOrigin()) {
				continue;
			}

			BranchFilter item = commit.getExtra();
			if (item instanceof HostingPullRequestItem) {
				ResourceUri url = ((HostingPullRequestItem)item).getStatus();
				// A pull-request item's own status URL is preferred. When the item is enabled,
				// that URL is kept and the commit URL built below is skipped.
				if (url != null)
					result = url;
				if (item.isEnabled())
					continue;
			}

			Sha1Digest id = commit.getCommitId();
			if (id != null)
				result = buildUrl(state, id);
		}

		return result != null ? result.toString() : null;
	}

	public final boolean applyUpdate(@NotNull final CommitGraph state, @Nullable RepositoryMatches info)
	{
		// enabled needs both the preference and a non-null info. Annotations are applied only when
		// state also exists.
		final boolean enabled = context.getTreeModel().isEnableHostingProvider() & info != null;
		final HostingDataCache logic = getStateIfEnabled(state.getRepository());
		if (enabled && logic != null) {
			logic.applyAnnotations(state);
		}
		return enabled;
	}

	public final boolean refresh(
		@NotNull final GraphSource info,
		@NotNull Repository6 spec,
		boolean fast,
		@Nullable RepositoryMatches status)
		throws CorruptObjectException2, InvalidObjectIdException, MissingObjectException2, UnexpectedTypeException
	{
		// The return value reports whether the integration is enabled, not whether the refresh
		// found anything.
		final boolean enabled = context.getTreeModel().isEnableHostingProvider() & status != null;
		final SourceSelection selection = SourceSelection.fromProvider(info.getRepository());

		final HostingDataCache state;
		final HostingDataCache prevState;
		// The new state is built and published while holding the lock, so readers see either the
		// old state or the new one. The slower loading below runs outside the lock.
		synchronized (this) {
			prevState = stateStore.findResolution(selection.getSource(), this);
			// A null status clears the stored state in the else branch.
			state = status != null ? loadState(status, selection, order, prevState) : null;
			// On a full (non-fast) refresh, data carried by the previous state is copied into the
			// new one, but only when the integration is enabled.
			if (!fast && prevState != null && state != null && enabled)
				state.copyFrom(prevState);
			if (state != null) {
				logEvent("refresh");
				stateStore.setResolution(selection.getSource(), this, state);
				state.attach(this);
			} else {
				stateStore.setResolution(selection.getSource(), this, null);
			}
		}

		// Pull requests are loaded after the state has been published, so readers may briefly see
		// the new state before this data arrives.
		if (state != null) {
			state.loadPullRequests(info.getRepoContext().getRefStore(), spec.getHandle());
			refreshFrom(state, info, spec);

			// These events are recorded only when the refresh produced selected refs or
			// comment-bearing pull requests.
			Set refs = state.getSelectedRefs();
			if (refs != null && refs.size() > 0)
				logEvent("refresh.prs");

			Set pullRequests = state.getPulls();
			if (pullRequests != null && pullRequests.size() > 0)
				logEvent("refresh.comments");
		}

		return enabled;
	}

	@NotNull
	public HostingService getHost()
	{
		return host;
	}

	protected abstract HostingDataCache loadState(
		@NotNull RepositoryMatches status,
		@NotNull SourceSelection selection,
		@NotNull LinkCreator order,
		@Nullable HostingDataCache prevState);

	protected final void openDialog(
		@NotNull Supplier dialogFactory,
		@Nullable AbstractPullRequestActivity item,
		@Nullable DirectedRelation relation,
		@NotNull SourceSelection selection,
		@NotNull String actionName,
		@NotNull ApiCallFactory reviewCommentFactory,
		@NotNull ShellScope mainWindow)
	{
		// With a relation, the dialog is refused with a warning when the local copy is conflicting
		// or outdated. editComment and replyComment pass null here and go straight to the dialog.
		if (relation != null) {
			final HostingDataCache state = getState(selection.getSource());
			if (state == null) {
				log.warn("Invalid state");
				return;
			}
			final ScanSnapshot base = relation.getEdge();
			final PullRequestRef review = state.findPullRequest(relation);
			if (review == null) {
				log.warn("No local info found for pull request " + relation.getEdge().getCommitSequenceKey());
				return;
			}
			// statusOf returns conflicting, outdated, or null when the pull request is usable,
			// which the assertion below relies on.
			final ReviewCommentStatus status = PullRequestRef.statusOf(base, review);
			if (status == ReviewCommentStatus.conflicting) {
				MessageDialogs.showWarningLater(
					"sgPullRequestConflicting",
					"Conflicting " + typeDescriptor.getDisplayName(),
					"The " + typeDescriptor.getDisplayName() + " is conflicting.",
					"The " + typeDescriptor.getDisplayName() + " has to be fixed to become mergable.",
					false,
					mainWindow);
				return;
			}
			if (status == ReviewCommentStatus.outdated) {
				MessageDialogs.showWarningLater(
					"sgPullRequestLocallyOutdated",
					"Outdated " + typeDescriptor.getDisplayName(),
					"The " + typeDescriptor.getDisplayName() + " is locally outdated.",
					"You should re-fetch the " + typeDescriptor.getName() + " before, otherwise editing comments will most likely fail.",
					false,
					mainWindow);
				return;
			}
			Assertions.assertTrue(status == null);
		}

		CommentDialog dialog = (CommentDialog)dialogFactory.get();
		final Long commentId = item != null ? item.getId() : null;
		// Restores the cached draft when its id equals the edited comment's id, and otherwise
		// starts from the comment's text. For example, a draft (42, "fix typo") refills comment
		// 42, while comment 7 opens with its own title. When both ids are null, a new comment also
		// gets the draft.
		final Long cachedId = cachedDraft != null ? (Long)cachedDraft.first : null;
		final String restored = (cachedDraft != null && Objects.equals(commentId, cachedId))
									? (String)cachedDraft.second : (item != null ? item.getTitle2() : null);
		dialog.setCommentText(restored);
		// The same starting text is passed to the task so that it can tell what the dialog began
		// with.
		dialog.show(new ApiCallTask(this, item, dialog, selection, reviewCommentFactory, actionName, restored));
	}

	@Nullable
	public final ProviderOperation createOperation(
		@NotNull SourceSelection selection,
		boolean bulk,
		@Nullable Set overlays,
		@NotNull PrioritizedClientEnvironmentFactory daemon,
		@NotNull PullRequestRefresher kind,
		@NotNull ServiceLocator context,
		@NotNull ShellScope mainWindow)
	{
		// Unlike getState, this reads the store without checking the hosting-provider preference.
		final HostingDataCache state;
		synchronized (this) {
			state = stateStore.findResolution(selection.getSource(), this);
		}
		if (state == null)
			return null;

		return createPanel(state, bulk, overlays, daemon, kind, context, mainWindow);
	}

	protected abstract ProviderOperation createPanel(
		@NotNull HostingDataCache state,
		boolean bulk,
		@Nullable Set overlays,
		@NotNull PrioritizedClientEnvironmentFactory daemon,
		@NotNull PullRequestRefresher kind,
		@NotNull ServiceLocator context,
		@NotNull ShellScope mainWindow);

	protected RefRootKind getPullRequestsRoot()
	{
		return pullRequestsRoot;
	}

	@Nullable
	public final synchronized HostingDataCache getState(@NotNull RepoPaths source)
	{
		// Every getState caller sees null while the preference is off, even when state is stored.
		if (!context.getTreeModel().isEnableHostingProvider())
			return null;

		return stateStore.findResolution(source, this);
	}

	protected final List sortNodes(Collection relations)
	{
		// newest first by sequence, then by name
		Comparator c = new Comparator<DirectedRelation>()
		{
			@Override
			public int compare(DirectedRelation a, DirectedRelation b)
			{
				final CommitSequenceKey x = a.getEdge().getCommitSequenceKey();
				final CommitSequenceKey y = b.getEdge().getCommitSequenceKey();

				// A higher sequence sorts first, because the long comparison is negated. For
				// example, sequence 5 comes before 3, and equal sequences fall back to the commit
				// display name, with nulls handled.
				int order = -Comparators.compareLongs(x.getSequence(), y.getSequence());
				if (order != 0)
					return order;

				return Comparators.compareNullable((Comparable)x.getCommit().getDisplayName(), (Comparable)y.getCommit().getDisplayName());
			}
		};
		return CollectionUtils.sortedCopy(relations, c);
	}

	@NotNull
	protected final Map getEntries(@NotNull RepoPaths source)
	{
		final HostingDataCache state = getState(source);
		// An empty map stands in when there is no state, so callers never receive null.
		Map relations = state != null ? state.getAnnotations() : Collections.emptyMap();
		return relations;
	}

	void attach(HostingDataCache state)
	{
		// The event is fired only when the given state is still the one stored for its repository,
		// so a state replaced by a newer refresh stays silent.
		synchronized (this) {
			final HostingDataCache managed = stateStore.findResolution(state.getRepository().getSource(), this);
			if (managed != state) {
				return;
			}
		}
		listeners.fireChanged(this);
	}

	public final void setMode(@NotNull PullRequestRefresher kind)
	{
		this.mode = kind;
	}

	protected final boolean hasState(@NotNull RepoPaths source)
	{
		// True only when the preference is on and state is stored for the source.
		return getState(source) != null;
	}

	@Nullable
	protected final HostingDataCache getStateIfEnabled(RepoPaths tree)
	{
		// Logs why nothing is returned, then delegates to getState.
		if (!context.getTreeModel().isEnableHostingProvider()) {
			log.debug("Hosting provider integration disabled in Preferences");
			return null;
		}

		return getState(tree);
	}

	protected ProviderRefreshRequester getKind()
	{
		return mode;
	}

	protected final void addMatchingItem(@NotNull ProviderPullRequestItem provided, @NotNull Set browserNodes,
		@NotNull Map refNodes, @NotNull List matched)
	{
		// Reuses the existing node with the same key when it holds the same pull request and is
		// not yet in browserNodes. Because Set.add returns false for duplicates, each existing
		// node is reused at most once, and the provided item is used otherwise.
		ExtendedRefListener ref = (ExtendedRefListener)refNodes.get(provided.getKey());
		if (ref instanceof ProviderPullRequestItem
			&& Objects.equals(((ProviderPullRequestItem)ref).getPullRequest(), provided.getPullRequest())
			&& browserNodes.add(ref))
			matched.add(ref);
		else
			matched.add(provided);
	}

	private void logEvent(String eventName)
	{
		// Event names take the form provider.log.<providerId>.<event>.
		settings.getUsageStats().recordInvocation("provider.log." + providerId + "." + eventName);
	}

	private void addOpenInWebAction(@NotNull TreeNavigator selectionSink, DirectedRelation relation)
	{
		// The relation's edge name is used as the web URL, and no action is added when it is null.
		String url = relation.getEdge().getName();
		if (url != null)
			selectionSink.select(new OpenInBrowserAction(url, () -> logEvent("pr.openInWeb")));
	}

	/**
	 * Readable relations become listed items, and writable ones are attached to the branch node of
	 * their source repository. Provider items are re-linked by key to the listed items, and listed
	 * items without a provider item go into result.
	 */
	private void mergeReviews(
		@NotNull List commitLogic,
		@Nullable Set pullRequests,
		@Nullable RemoteConfig filter,
		@NotNull List entries,
		@NotNull List result,
		Map refToBranch)
	{
		if (pullRequests != null && filter != null) {
			Map nodesByHead = new HashMap<>();
			for (BranchNode node: (List<BranchNode>)commitLogic) {
				// Branch nodes are indexed by their ref so that findBrowserEntry can match remote
				// heads to them.
				nodesByHead.put(node.getRefItem().getRef(), node);
			}

			MultiMap relationsByNode = MultiMap.newSetMultimap();
			Set listed = new HashSet<>();
			for (DirectedRelation relation: (Set<DirectedRelation>)pullRequests) {
				ScanSnapshot data = relation.getEdge();
				Direction flags = relation.getDirection();
				if (flags.isReadable()) {
					listed.add(relation);
				}
				if (flags.isWritable()) {
					// Writable relations whose branch node cannot be found are dropped from the
					// per-branch grouping.
					BranchNode node = findBrowserEntry(data.getRepository(), nodesByHead, filter);
					if (node != null) {
						relationsByNode.put(node, relation);
					}
				}
			}

			for (BranchNode node: (Set<BranchNode>)relationsByNode.keys()) {
				List items = new ArrayList<>();
				// Sorted pull-request items are appended after any items already recorded for the
				// node.
				List existing = (List)refToBranch.get(node);
				if (existing != null) {
					items.addAll(existing);
				}
				items.addAll(sortItems(relationsByNode.get(node), order));
				refToBranch.put(node, items);
			}

			// provider items are re-linked to the listed pull requests by key
			Map itemsByKey = new HashMap<>();
			for (ExtendedRefListener entry: (List<ExtendedRefListener>)entries) {
				if (entry instanceof ProviderPullRequestItem) {
					ProviderPullRequestItem item = (ProviderPullRequestItem)entry;
					// Links left from an earlier pass are cleared first, so a provider item whose
					// pull request is no longer listed ends up unlinked.
					item.setLocalItem((ChangeLinkDescriber)null);
					String key = item.getPullRequest().getKey();
					if (key != null) {
						itemsByKey.put(key, item);
					}
				}
			}

			for (PullRequestItemBase listedItem: (List<PullRequestItemBase>)sortItems(listed, order)) {
				ProviderPullRequestItem item = (ProviderPullRequestItem)itemsByKey.get(
					PullRequestRef.keyOf(listedItem.getLink().getEdge().getCommitSequenceKey()));
				// A listed item absorbed by a provider item is not added to result, so each pull
				// request appears only once.
				if (item != null) {
					item.setLocalItem(listedItem);
					continue;
				}
				result.add(listedItem);
			}
		}
	}

	private void updateItems(@Nullable BranchContent logic, @Nullable HostingDataCache state)
	{
		// With null logic or state, every input is empty or null. The group and branches then
		// receive empty pull-request children.
		Set state2 = state != null ? state.getSelectedRefs() : null;
		final RemoteConfig filter = state != null ? state.getClientHandle() : null;
		List children = logic != null ? logic.getBranches() : Collections.emptyList();
		List entries = logic != null ? logic.getStashes() : Collections.emptyList();
		List result = new ArrayList<>();
		Map refToBranch = new HashMap<>();
		mergeReviews(children, state2, filter, entries, result, refToBranch);
		// mergeItems keeps existing node instances for unchanged links, so tree nodes survive a
		// refresh.
		listModel.setChildren(mergeItems(result, listModel.getChildren(), order));
		for (BranchNode child: (List<BranchNode>)children) {
			List items = (List)refToBranch.get(child);
			// Branches without writable relations get an empty item list.
			child.replaceItems(items != null ? mergeItems(items, child.getItems(), order) : Collections.emptyList());
		}
	}

	@NotNull
	private List getCommentsFor(@NotNull RepoPaths tree, @NotNull Sha1Digest id)
	{
		final HostingDataCache state = getStateIfEnabled(tree);
		if (state == null)
			return Collections.emptyList();

		final Map mapped = state.getMappedPulls();
		if (mapped == null)
			return Collections.emptyList();

		List result = (List)mapped.get(id);
		if (result == null)
			return Collections.emptyList();
		else
			return Collections.unmodifiableList(result);
	}

	final void deleteComments(@NotNull RepoPaths tree, List activities)
	{
		final HostingDataCache state = getStateIfEnabled(tree);
		if (state == null)
			return;

		// Activities are grouped by getRemote. The job receives the group keys, and for each key
		// it runs the delete action of every activity in that group.
		MultiMap commentsPerCommit = MultiMap.newSetMultimap();
		for (AbstractComment comment: (List<AbstractComment>)activities) {
			AbstractPullRequestActivity activity = comment.getCommit();
			commentsPerCommit.put(activity.getRemote(), activity);
		}

		logEvent("comment.delete");
		MergeFactory actions = getCommentActions();
		// Deletion is registered as a command instead of running here, with no progress sink and
		// no flags passed to each delete.
		ui.getCommandContext().registerCommand(new RunnerJob(
			state.getRepository(),
			commentsPerCommit.keys(),
			mode,
			ui.getShellScope(),
			(tree1, commitId, writer, branchAction, callbacks, repository, commit, activity, pendingDrop) -> {
				for (AbstractPullRequestActivity comment: (Set<AbstractPullRequestActivity>)commentsPerCommit.get(commitId)) {
					actions.createMergeForChange(comment, tree1, commitId, mode, ui.getShellScope()).run(
						tree1,
						commitId,
						writer,
						branchAction,
						callbacks,
						repository,
						ProgressSink.NONE,
						Flag.NONE,
						pendingDrop);
				}
			}), new OperationName("Delete Comment"));
	}

	private boolean tryAddComment(@NotNull RepoPaths tree, Object source)
	{
		if (!(source instanceof AbstractComment))
			return false;

		AbstractComment node = (AbstractComment)source;
		// The edit dialog opens only for comments that the subclass lets the user edit and whose
		// isStageAllowed is true.
		if (canEdit(node.getCommit()) && node.isStageAllowed()) {
			HostingDataCache state = getStateIfEnabled(tree);
			if (state == null) {
				return false;
			}
			editComment(node.getCommit(), state.getRepository());
			return true;
		}
		return false;
	}

	private void editComment(AbstractPullRequestActivity node, SourceSelection selection)
	{
		logEvent("comment.edit");
		final ShellScope mainWindow = ui.getShellScope();
		final RepositoryId creator = node.getRemote();
		// The dialog is opened for the comment's own remote, and the factory builds the API call
		// that submits the edited text.
		openDialog(
			() -> CommentDialog.newEditComment(
				Collections.singletonList(creator),
				providerName,
				context.getTagManager().getColumnLayout().getFirst(),
				mainWindow),
			node,
			null,
			selection,
			"Edit Comment",
			(selection1, createDraft, user, action) -> getCommentActions().createRefMergeFromPath(
				node,
				createDraft,
				user,
				selection1,
				mode,
				mainWindow),
			mainWindow);
	}

	private void replyComment(AbstractPullRequestActivity parent, SourceSelection selection)
	{
		logEvent("comment.reply");
		final ShellScope mainWindow = ui.getShellScope();
		final RepositoryId creator = parent.getRemote();
		// The reply is addressed to the parent comment's remote, and the factory passes both the
		// original and the dialog's selection to the reply call.
		openDialog(
			() -> CommentDialog.newReplyComment(
				Collections.singletonList(creator),
				context.getTagManager().getColumnLayout().getFirst(),
				mainWindow),
			parent,
			null,
			selection,
			"Reply Comment",
			(selection1, createDraft, user, action) -> getCommentActions().createRefMerge(
				parent,
				createDraft,
				selection,
				selection1,
				mode,
				mainWindow),
			mainWindow);
	}

	@NotNull
	private static List mergeItems(List newItems, List oldItems, @NotNull LinkCreator order)
	{
		Map nodesByKey = new HashMap<>();
		for (ColumnRendererFactory item2: (List<ColumnRendererFactory>)oldItems)
			if (item2 instanceof PullRequestItemBase)
				nodesByKey.put(((PullRequestItemBase)item2).getLink(), item2);

		List result = new ArrayList<>();
		for (ColumnRendererFactory item: (List<ColumnRendererFactory>)newItems) {
			if (item instanceof PullRequestItemBase) {
				final PullRequestItemBase newItem = (PullRequestItemBase)item;
				final PullRequestItemBase oldItem = (PullRequestItemBase)nodesByKey.get(newItem.getLink());
				final PullRequestItemBase items;
				if (oldItem != null) {
					items = oldItem;
					oldItem.setStyle(order);
				} else {
					items = newItem;
				}
				result.add(items);
			} else {
				result.add(item);
			}
		}
		return result;
	}

	@Nullable
	private static DirectedRelation findByHead(
		@NotNull RepoPaths source,
		@NotNull AbstractPullRequestProvider provider,
		@NotNull CommitRef3 head)
	{
		// Returns the selected relation whose edge maps to the given head ref, or null when there
		// is no state or nothing matches.
		HostingDataCache state = provider.getState(source);
		if (state == null)
			return null;

		Set refs = state.getSelectedRefs();
		if (refs == null)
			return null;

		for (DirectedRelation branchRef: (Set<DirectedRelation>)refs) {
			if (PullRequestRef.refOf(branchRef.getEdge()).equals(head))
				return branchRef;
		}
		return null;
	}

	@Nullable
	private static BranchNode findBrowserEntryFor(
		@NotNull CommitRef3 pipeline,
		@NotNull Map nodesByHead,
		@NotNull RemoteConfig filter)
	{
		// Finds the single local branch whose tracked remote ref equals pipeline. For example, two
		// local branches both tracking the same remote branch are ambiguous and give null.
		Assertions.assertTrue(pipeline.hasRemote());

		BranchNode result = null;
		for (CommitRef3 state: (Set<CommitRef3>)nodesByHead.keySet()) {
			if (!state.isBranch())
				continue;

			final RefLink branch = filter.findBranch(state);
			if (branch != null && Objects.equals(pipeline, branch.getOldRef())) {
				if (result != null)
					return null;
				result = (BranchNode) nodesByHead.get(state);
			}
		}
		return result;
	}

	@Nullable
	public static BranchNode findBrowserEntry(
		@NotNull AbstractHostedRepositoryLocation repo,
		@NotNull Map nodesByHead,
		@NotNull RemoteConfig filter)
	{
		// The repository's ref is resolved through the remote config first. When no local branch
		// tracks it unambiguously, the node stored directly under that ref is tried, and the
		// method logs and returns null otherwise.
		CommitRef3 head = AbstractHostedRepositoryLocation.findRefFor(repo, filter);
		if (head == null) {
			log.warn("No remote entry found for " + repo);
			return null;
		}

		BranchNode result = findBrowserEntryFor(head, nodesByHead, filter);
		if (result != null)
			return result;

		result = (BranchNode)nodesByHead.get(head);
		if (result != null)
			return result;

		log.warn("No branch-browser entry found for " + repo);
		return null;
	}
}
