package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tracks the selected repository nodes and the focused view.
 */
public final class BranchNode3 extends StateTrackingView implements RepositoryActionContext
{
	@NotNull
	private final TreeController treeController;

	@NotNull
	private final BranchPanel panel;

	@NotNull
	private final JournalPanel journalPanel;

	@NotNull
	private final FocusGroup focusGroup;

	/**
	 * If the directories view is focused.
	 */
	private boolean directories;

	/**
	 * If the files view is focused.
	 */
	private boolean files;

	/**
	 * If the working tree table of the files view is focused.
	 */
	private boolean wtTable;

	/**
	 * If the index table of the files view is focused.
	 */
	private boolean indexTable;

	/**
	 * If the branches view is focused.
	 */
	private boolean branches;

	/**
	 * Selected repositories that are not valid.
	 */
	@NotNull
	private Set otherNodes = Collections.emptySet();

	/**
	 * Selected valid repositories.
	 */
	private Set rootNodes = Collections.emptySet();

	/**
	 * The repository models of the selected nodes.
	 */
	@NotNull
	private Set selectedRoots = Collections.emptySet();

	/**
	 * The selected entries, if the files or changes view is focused.
	 */
	@NotNull
	private ItemList3 tree = ItemList3.EMPTY;

	/**
	 * The selected entries.
	 */
	@NotNull
	private ItemList3 entryList = ItemList3.EMPTY;

	/**
	 * The single selected entry, empty unless exactly one entry is selected.
	 */
	@NotNull
	private NullRepoNode selection = NullRepoNode.EMPTY;

	/**
	 * The selected nodes, if the directories or message view is focused.
	 */
	@NotNull
	private RepositorySelection repositorySelection = RepositorySelection.EMPTY;

	/**
	 * The first status node.
	 */
	@NotNull
	private BranchesViewSelection primaryStatus = BranchesViewSelection.BLANK;

	/**
	 * The second status node, maybe empty.
	 */
	@NotNull
	private BranchesViewSelection secondaryStatus = BranchesViewSelection.EMPTY;

	/**
	 * The status mode.
	 */
	@NotNull
	private NodeSelection2 statusMode = NodeSelection2.EMPTY;

	/**
	 * The first set of changes to consider.
	 */
	@NotNull
	private CommitSelection5 primaryDiff = CommitSelection5.EMPTY;

	/**
	 * The second set of changes to consider, maybe empty.
	 */
	@NotNull
	private CommitSelection5 secondaryDiff = CommitSelection5.EMPTY;

	/**
	 * The view state.
	 */
	private ViewState2 details = ViewState2.EMPTY;

	public BranchNode3(@NotNull TreeController treeController, @NotNull BranchPanel panel, @NotNull JournalPanel journalPanel, @NotNull FocusGroup focusGroup, @NotNull UsageStats usageStats)
	{
		super(treeController.getOwner(), usageStats);
		this.treeController = treeController;
		this.panel = panel;
		this.journalPanel = journalPanel;
		this.focusGroup = focusGroup;
		// Focus changes and tree changes both recompute the whole selection state.
		focusGroup.addListener(() -> refresh());
		treeController.setRunnable((Runnable) () -> refresh());
	}

	/**
	 * Returns the tree.
	 */
	@NotNull
	public ItemList3 getEntries()
	{
		return tree;
	}

	/**
	 * Returns the list of entries that can be operated on.
	 */
	@Override
	@NotNull
	public EntryCollection getSelectedEntries()
	{
		return entryList;
	}

	/**
	 * Returns the single selected entry, if any.
	 */
	@Override
	@NotNull
	public ObjectSelection getSelection()
	{
		return selection;
	}

	/**
	 * Holds the single entry selected in the files or changes view; it gives null unless exactly
	 * one entry is selected there.
	 */
	@NotNull
	public Supplier getHolder()
	{
		return () -> tree.single();
	}

	/**
	 * Returns the repository selection.
	 */
	@NotNull
	public RepositorySelection getRepositorySelection()
	{
		return repositorySelection;
	}

	@Override
	public void refresh()
	{
		// All selection fields are written only from here, so this must run on the SWT thread.
		DisplayManager.checkSwtThread();
		rootNodes = new HashSet();
		otherNodes = new HashSet();
		selectedRoots = new HashSet();
		directories = false;
		files = false;
		wtTable = false;
		indexTable = false;
		branches = false;
		// Sets, flags and details are reset before the disposal check, so a disposed tree reports
		// no repositories and no focused view; super.refresh() is then skipped.
		details = ViewState2.EMPTY;
		selection = NullRepoNode.EMPTY;
		if (treeController.isDisposed())
			return;
		{
			String folder = focusGroup.getActiveSubId();
			directories = "directories".equals(folder);
			files = "files".equals(folder);
			// The two table flags can only be true while the files view is focused.
			wtTable = files && "WtTable".equals(focusGroup.getLastSubId());
			indexTable = files && "IndexTable".equals(focusGroup.getLastSubId());
			boolean history = "changes".equals(folder);
			branches = "branches".equals(folder);
			boolean remotes = "outgoing".equals(folder);
			boolean message = "message".equals(folder);
			Set nodes = treeController.getExpandedItems();
			boolean all = true;
			Iterator _itr = nodes.iterator();
			while (_itr.hasNext())
			{
				// Each expanded item is a repository node, a group or something else; anything
				// else makes all false and clears the whole selection below.
				RepoNode node = (RepoNode) _itr.next();
				RootVcsNode vcsNode = vcsNodeOf(node);
				if (vcsNode != null)
				{
					RepoNode owner = ownerOf(node);
					// A repository node without an owner is skipped without clearing all.
					if (owner == null)
						continue;
					addNode(vcsNode.getRepository());
					selectedRoots.add((WorkTreeModel) owner.getValue());
				}
				else if (node.getExpandable() != null)
				{
					// A group contributes only if every child repository has a validity; the first
					// pass checks and the second adds, so a partly resolved group adds nothing.
					boolean resolved = true;
					{
						Iterator _itr1 = node.getChildren().iterator();
						
						while (_itr1.hasNext())
						{
							RepoNode child = (RepoNode) _itr1.next();
							RootVcsNode vcsChild = vcsNodeOf(child);
							if (vcsChild == null)
								continue;
							resolved &= vcsChild.getRepository().getValidity() != null;
						}
					}
					if (resolved)
						for (Iterator _itr1 = node.getChildren().iterator(); _itr1.hasNext(); )
						{
							RepoNode child = (RepoNode) _itr1.next();
							RootVcsNode vcsChild = vcsNodeOf(child);
							if (vcsChild == null)
								continue;
							addNode(vcsChild.getRepository());
							selectedRoots.add((WorkTreeModel) child.getValue());
						}
					all &= resolved;
				}
				else
					all = false;
			}
			if (all)
			{
				// Status is shown only for exactly one repository, counting valid and invalid
				// ones.
				if (rootNodes.size() + otherNodes.size() == 1)
				{
					primaryStatus = panel.computeSelectionInfo(branches, false);
					secondaryStatus = panel.computeSelectionInfo(branches, true);
					statusMode = panel.computeSummary();
				}
				else
				{
					primaryStatus = BranchesViewSelection.BLANK;
					secondaryStatus = BranchesViewSelection.EMPTY;
					statusMode = NodeSelection2.EMPTY;
				}
				if (rootNodes.size() > 0)
				{
					primaryDiff = remotes ? journalPanel.getSelection(false) : CommitSelection5.EMPTY;
					secondaryDiff = remotes ? journalPanel.getSelection(true) : CommitSelection5.EMPTY;
					// Mixing valid and invalid repositories clears entries and status but keeps
					// the diffs computed just above.
					if (otherNodes.isEmpty())
					{
						List items = treeController.getSelectedNodes();
						entryList = items.size() > 0 ? new ItemList3(items) : ItemList3.EMPTY;
						selection = items.size() == 1 && items.getFirst() instanceof NamedEntry ? new NullRepoNode((NamedEntry) items.getFirst()) : NullRepoNode.EMPTY;
						// entryList is filled for any view, tree only for the files and changes
						// views.
						tree = files || history ? entryList : ItemList3.EMPTY;
						repositorySelection = directories || message ? new RepositorySelection(nodes) : RepositorySelection.EMPTY;
						ScopedRepo node = getScopedRepo();
						// details stays EMPTY from the reset unless exactly one valid and no
						// invalid repository is selected.
						if (node != null)
							details = computeDetails(node);
					}
					else
					{
						tree = ItemList3.EMPTY;
						entryList = ItemList3.EMPTY;
						repositorySelection = RepositorySelection.EMPTY;
						primaryStatus = BranchesViewSelection.BLANK;
						secondaryStatus = BranchesViewSelection.EMPTY;
						statusMode = NodeSelection2.EMPTY;
					}
				}
				else
				{
					// With only invalid repositories selected, otherNodes and the status from
					// above are kept.
					tree = ItemList3.EMPTY;
					entryList = ItemList3.EMPTY;
					repositorySelection = RepositorySelection.EMPTY;
					primaryDiff = CommitSelection5.EMPTY;
					secondaryDiff = CommitSelection5.EMPTY;
					rootNodes = Collections.emptySet();
					selectedRoots = Collections.emptySet();
				}
			}
			else
			{
				tree = ItemList3.EMPTY;
				entryList = ItemList3.EMPTY;
				repositorySelection = RepositorySelection.EMPTY;
				primaryStatus = BranchesViewSelection.BLANK;
				secondaryStatus = BranchesViewSelection.EMPTY;
				statusMode = NodeSelection2.EMPTY;
				primaryDiff = CommitSelection5.EMPTY;
				secondaryDiff = CommitSelection5.EMPTY;
				rootNodes = Collections.emptySet();
				selectedRoots = Collections.emptySet();
			}
		}
		super.refresh();
	}

	/**
	 * Returns the single node or {@code null} if the user selected multiple nodes.
	 */
	@Nullable
	public ScopedRepo getScopedRepo()
	{
		// Any invalid repository in the selection makes this null, even beside a single valid one.
		if (rootNodes.size() == 1 && otherNodes.size() <= 0)
			return (ScopedRepo) rootNodes.iterator().next();
		return null;
	}

	/**
	 * Returns the single node, or null without one or if the user selected multiple nodes; the
	 * actions ask this to decide whether they are enabled.
	 */
	@Nullable
	public ScopedRepo getRepository()
	{
		return getScopedRepo();
	}

	@Nullable
	public ScopedRepo getRepositoryOrNull()
	{
		return getScopedRepo();
	}

	/**
	 * If the branches view is focused.
	 */
	@Override
	public boolean isBranches()
	{
		return branches;
	}

	/**
	 * The first status node.
	 */
	@Override
	@NotNull
	public BranchesViewSelection getBranchNode()
	{
		return primaryStatus;
	}

	/**
	 * The status.
	 * @param _secondary {@code false} for {@link #getBranchNode()}, {@code true} for the second status node.
	 */
	@Override
	@NotNull
	public BranchesViewSelection getBranchNode(boolean _secondary)
	{
		return _secondary ? secondaryStatus : primaryStatus;
	}

	/**
	 * Returns a mode describing the whole selection.
	 */
	@Override
	@NotNull
	public NodeSelection2 getNodeSelection()
	{
		return statusMode;
	}

	@Override
	public void showStashes(String tab)
	{
		panel.showStatus("Stashes", tab, true);
	}

	/**
	 * If the directories view is focused.
	 */
	@Override
	public boolean isDirectories()
	{
		return directories;
	}

	/**
	 * If the files view is focused.
	 */
	@Override
	public boolean isFiles()
	{
		return files;
	}

	/**
	 * If the working tree table of the files view is focused.
	 */
	@Override
	public boolean isWtTable()
	{
		return wtTable;
	}

	/**
	 * If the index table of the files view is focused.
	 */
	@Override
	public boolean isIndexTable()
	{
		return indexTable;
	}

	/**
	 * Returns the selected valid repositories.
	 */
	@Override
	@NotNull
	public Set getRepositories()
	{
		// refresh() assigns new sets, so a view obtained earlier keeps showing the old selection.
		return Collections.unmodifiableSet(rootNodes);
	}

	/**
	 * Returns the selected repositories that are not valid.
	 */
	@Override
	@NotNull
	public Set getOtherNodes()
	{
		return Collections.unmodifiableSet(otherNodes);
	}

	@Override
	public boolean checkSelection(@Nullable String folder, boolean remote, boolean local, boolean tracking)
	{
		// && binds tighter than ||, so this is true if remote or local is set and there are refs,
		// or if tracking is set and there are branch refs.
		if ((remote || local) && secondaryStatus.getRefs().size() > 0 || tracking && secondaryStatus.getBranchRefs().size() > 0)
		{
			return true;
		}
		else if (remote)
		{
			// When a Local Branches item exists, remote navigation ends here with false and local
			// is not checked.
			boolean exists = false;
			{
				Iterator _itr = panel.getItemSet().iterator();
				while (_itr.hasNext())
				{
					NodeRef item = (NodeRef) _itr.next();
					exists |= "Local Branches".equals(item.getName());
				}
			}
			if (exists)
			{
				if (folder != null)
					panel.showStatus("Local Branches", folder, true);
				return false;
			}
		}
		if (local)
		{
			Set names = panel.getSelectedNames();
			if (names.size() > 0)
			{
				if (folder != null)
					panel.showStatus((String) CollectionUtils.sortedNaturalCopy(names).getFirst(), folder, true);
				return false;
			}
		}
		return false;
	}

	@Override
	public void showMessage(String tab)
	{
		Set names = panel.getSelectedNames();
		if (names.isEmpty())
			return;
		// Unlike checkSelection(), this takes the set's iteration order.
		panel.showStatus((String) names.iterator().next(), tab, false);
	}

	/**
	 * Returns the node that is currently considered.
	 */
	@Nullable
	public RootVcsNode getCurrentRoot()
	{
		return treeController.getCurrentNode();
	}

	/**
	 * Returns the visible repository nodes.
	 */
	@NotNull
	public List getVisibleNodes()
	{
		return treeController.getVisibleNodes();
	}

	/**
	 * Returns the repository models of the selected nodes.
	 */
	public Set getSelectedRoots()
	{
		return Collections.unmodifiableSet(selectedRoots);
	}

	/**
	 * Returns the first set of changes to consider.
	 */
	@NotNull
	public CommitSelection5 getPrimaryDiff()
	{
		return primaryDiff;
	}

	/**
	 * Returns the set of changes to consider.
	 * @param _secondary {@code false} for {@link #getPrimaryDiff()}, {@code true} for the second set of changes.
	 */
	@NotNull
	public CommitSelection5 getDiff(boolean _secondary)
	{
		return _secondary ? secondaryDiff : primaryDiff;
	}

	public void bind()
	{
		// Adds journal refreshes and panel changes as further triggers besides the constructor's
		// two.
		journalPanel.addComponent(() -> refresh());
		panel.addListener(_panel -> refresh());
	}

	public CommitSelection4 createRequest(@Nullable NamedRef2 ref, @Nullable Titled informationId)
	{
		ScopedRepo node = null;
		// Valid repositories take precedence: with several valid ones the location is null even if
		// exactly one invalid one is selected.
		if (rootNodes.size() >= 1)
			node = rootNodes.size() == 1 ? (ScopedRepo) rootNodes.iterator().next() : null;
		else if (otherNodes.size() >= 1)
			node = otherNodes.size() == 1 ? (ScopedRepo) otherNodes.iterator().next() : null;
		return CommitSelection4.create(ref, informationId, node != null ? node.getLocation() : null, null);
	}

	public ViewState2 getDetails()
	{
		return details;
	}

	/**
	 * Computes the details state.
	 */
	@NotNull
	private ViewState2 computeDetails(ScopedRepo node)
	{
		ChangeMatcher filter = WorkTreeCommitAction.refreshView();
		Set matching = treeController.getMatchingPaths(filter);
		Pair entries = treeController.getMatchingEntries(filter);
		Set avoid = new HashSet();
		{
			HashSet staged = new HashSet();
			HashSet unstaged = new HashSet();
			// Entries without a status go to staged only, UNCHANGED ones to both sets, all others
			// to avoid.
			for (Iterator _itr = ((List) entries.first).iterator(); _itr.hasNext(); )
			{
				ReadOnlyVcsNode status = (ReadOnlyVcsNode) _itr.next();
				IndexStatus type = status.getKeyRef();
				if (type == null)
					collect(status, staged);
				else if (type == IndexStatus.UNCHANGED)
				{
					collect(status, staged);
					collect(status, unstaged);
				}
				else
					collect(status, avoid);
			}
			Set missing = treeController.getSelectedPaths();
			// The flag is true only if the paths to avoid are exactly the matching paths.
			return new ViewState2(node, matching, staged, unstaged, missing, avoid.equals(matching), (Boolean) entries.second);
		}
	}

	private void collect(ReadOnlyVcsNode status, Set paths)
	{
		// An entry with a target contributes both its own path and the target ref.
		paths.add(status.getPath());
		{
			Target target = status.getLink();
			if (target != null)
			{
				paths.add(target.getTargetRef());
			}
		}
	}

	/**
	 * The model entry of a directory row; for an open repository, that of its root directory row.
	 */
	@Nullable
	private static RootVcsNode vcsNodeOf(@NotNull RepoNode node)
	{
		if (node.getEntry() != null)
			return node.getEntry();
		RepoNode root = node.getRepository() != null ? node.getRepositoryRoot() : null;
		return root != null ? root.getEntry() : null;
	}

	/**
	 * The open repository node that a directory row lies in, or the node itself for an open
	 * repository; null when no open repository holds the node.
	 */
	@Nullable
	private static RepoNode ownerOf(@NotNull RepoNode node)
	{
		for (RepoNode owner = node; owner != null; owner = owner.getParent())
		{
			if (owner.getRepository() != null)
				return owner.getValue() instanceof WorkTreeModel ? owner : null;
		}
		return null;
	}

	private void addNode(@NotNull ScopedRepo scopedRepo)
	{
		// Anything not VALID, null validity included, counts as invalid.
		if (scopedRepo.getValidity() == ValidityStatus.VALID)
			rootNodes.add(scopedRepo);
		else
			otherNodes.add(scopedRepo);
	}
}
