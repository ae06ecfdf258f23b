/*
 * Abstract base for the branches tree panel. It owns a content sink for the tree, a content holder
 * that feeds it content and tasks, and a listener hub for menus and changes. It builds selection
 * summaries from the tree's items and the current content, and wires double-click and keyboard
 * actions to them. It also saves and restores expanded categories through the preferences.
 * Subclasses provide the tree builder and hooks, while the BranchesTab created here supplies the
 * container used for deferred layout.
 */
package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BranchPanel implements DisposalCondition, ContentFreshnessCheck {

	/**
	 * The preference value is a comma-joined list of category names, which restoreState splits on
	 * the same comma.
	 */
	private static final String EXPANDED_CATEGORIES_KEY = "branches.expandedCategories";

	private final ViewDependencies model;

	/**
	 * Nearly every view operation in this class delegates to this sink.
	 */
	final ContentSink tree;

	/**
	 * Receives new content and tasks for the tree; setBranch clears its busy flag after applying
	 * content.
	 */
	final BranchContentHolder filter;

	private final BranchViewListeners menuController;

	/**
	 * Set by createBranchesTab; while it is null, refreshView and showStatus return without doing
	 * anything.
	 */
	private FocusGroupPanel currentFilter;

	/**
	 * Assigned by BranchesTab.createOptionsControl; layoutAfterAdding relies on it having been
	 * set.
	 */
	PanelBuilder container;

	/**
	 * Menu filler created in bindActions and handed to targets by applyTo; it is still null if
	 * applyTo runs first.
	 */
	private MenuFiller pendingCommand;

	/**
	 * Category names waiting to be applied after a restore; cleared once they have been used.
	 */
	@Nullable
	private Set expandedOnRestore;

	protected BranchPanel(@NotNull BranchTreeBuilder view, @NotNull ViewDependencies model, @Nullable FilterDelegate filterDelegate, @NotNull RefColorProvider colorProvider) {
		super();
		this.model = model;
		// The sink is created first because both the content holder and the listener hub work with
		// it.
		this.tree = new ContentSink(view, filterDelegate, model.getDateFormatFactory(), colorProvider);
		this.filter = new BranchContentHolder(this.tree, model.getExecutor(), this);
		this.menuController = new BranchViewListeners(this);
	}

	@Override
	public final boolean isDisposed() {
		return this.tree.isDisposed();
	}

	public Control createControl(@NotNull Composite parent) {
		// The menu controller is bound only after the tree control exists, and the forwarding
		// handler is installed as the view handler.
		Control control = this.tree.createControl(parent);
		this.menuController.bind(this.tree);
		this.addHandler(new ForwardingListener(this));
		return control;
	}

	public void bindActions(BiConsumer consumer, ActionRegistry actions) {
		consumer.accept(com.miratra.norterex.ActionIds.branchesSelectObsolete, new SelectObsoleteBranchesAction(this));
		this.tree.registerSortActions(this.model.getPreferences(), consumer);
		// Must run before applyTo, which passes on the filler built here.
		this.pendingCommand = this.tree.createContextMenu(actions);
	}

	public final void reset() {
		// A null task clears the holder's current task.
		this.setFilter(null);
	}

	public final BranchesViewSelection computeSelectionInfo(boolean includeGroups, boolean includeCompound) {
		BranchContent branch = this.currentBranch();
		if (branch == null) {
			// Without content, includeCompound chooses EMPTY and otherwise BLANK.
			return includeCompound ? BranchesViewSelection.EMPTY : BranchesViewSelection.BLANK;
		} else {
			BranchState2 state = branch.getHiddenRefs();
			List branchList = new ArrayList();
			List tagList = new ArrayList();
			List list = new ArrayList();
			List stashList = new ArrayList();
			List remoteList = new ArrayList();
			List extendedList = new ArrayList();
			List literalList = new ArrayList();
			List otherList = new ArrayList();
			boolean hasHead = false;
			boolean hasLocalBranches = false;
			boolean hasTags = false;
			boolean hasStashes = false;
			boolean hasFeatures = false;
			boolean hasHotfixes = false;
			boolean hasReleases = false;
			boolean hasSupports = false;
			boolean hasSubtrees = false;
			// When includeGroups is false, every list stays empty and every flag false, so only
			// the source, ref list and branch access are filled.
			if (includeGroups) {
				for (Object selectedItem : this.getItems()) {
					if (selectedItem instanceof BranchNode node) {
						BranchState2 state2 = node.getBranchState();
						// Equivalent to includeCompound || isSame; nodes whose state differs from
						// the content's hidden-ref state are dropped unless compound selections
						// are allowed.
						boolean add = !includeCompound && !BranchState2.isSame(state, state2) ? false : true;
						if (add) {
							CommitRef3 place = node.getState();
							// HEAD is checked first, so it only sets hasHead and never enters
							// branchList, even if it is branch-like.
							if (place.equals(CommitRef3.HEAD)) {
								hasHead = true;
							} else if (place.isBranchLike()) {
								branchList.add(node);
							} else if (place.isTag()) {
								tagList.add(node);
							} else {
								otherList.add(node);
							}
						}
					} else if (selectedItem instanceof BranchesCommitEntry entry) {
						list.add(entry);
					} else if (selectedItem instanceof StashEntry s) {
						stashList.add(s);
					} else if (selectedItem instanceof ExtendedRefListener r) {
						extendedList.add(r);
					} else if (selectedItem instanceof LiteralBranchEntry l) {
						// Literal entries contribute only their path strings.
						literalList.add(l.getPath());
					} else if (selectedItem instanceof LabelledItem item) {
						// Category headers are recognised by exact display text; for example, a
						// selected "Tags" header together with a HEAD node gives hasTags and
						// hasHead both true and empty lists.
						String text = item.getName();
						if (Objects.equals(text, "Local Branches")) {
							hasLocalBranches = true;
						} else if (Objects.equals(text, "Tags")) {
							hasTags = true;
						} else if (Objects.equals(text, "Stashes")) {
							hasStashes = true;
						} else if (Objects.equals(text, "Features")) {
							hasFeatures = true;
						} else if (Objects.equals(text, "Hotfixes")) {
							hasHotfixes = true;
						} else if (Objects.equals(text, "Releases")) {
							hasReleases = true;
						} else if (Objects.equals(text, "Supports")) {
							hasSupports = true;
						} else if (Objects.equals(text, "Subtrees")) {
							hasSubtrees = true;
						}
					} else if (selectedItem instanceof RemoteBranchEntry r) {
						// Remote entries contribute their remote rather than the entry itself.
						remoteList.add(r.getRemote());
					}
				}
			}

			return new BranchesViewSelection(branch.getSource(), branchList, wrapBranch(branch), new ItemDistinctList(branch.getRefList()), tagList, list, remoteList, stashList, extendedList, otherList, literalList, hasHead, hasLocalBranches, hasTags, hasStashes, hasFeatures, hasHotfixes, hasReleases, hasSupports, hasSubtrees, includeCompound);
		}
	}

	public final BranchAccess getSelectionModel() {
		return this.wrapBranch(this.currentBranch());
	}

	public final NodeSelection2 computeSummary() {
		BranchContent branch = this.currentBranch();
		if (branch == null) {
			return NodeSelection2.EMPTY;
		} else {
			boolean hasBranch = false;
			BranchNode selectedItem = null;
            // When several nodes are flagged, the last one in list order becomes selectedItem;
            // hasBranch is true if any node's state is a branch.
            for (BranchNode node : (List<BranchNode>) branch.getRefList()) {
                if (node.isFlagged()) {
                    selectedItem = node;
                }

                hasBranch |= node.getState().isBranch();
            }

            return new NodeSelection2(branch.getRefList().size() > 0, hasBranch, branch.getCommitList(), branch.getTags(), selectedItem);
		}
	}

	public final void runIfEnabled(@NotNull ActionEvent enterAction, @NotNull ActionEvent arrowAction, @NotNull ActionRegistry actions, @NotNull Supplier callable) {
		// The double-click handler returns true only when an enabled action was found and run. A
		// single branch maps to enterAction, a group or multiple selection maps to arrowAction,
		// and any other selection runs nothing.
		this.addTask((DoubleClickable)() -> {
			BranchesViewSelection selection = (BranchesViewSelection)callable.get();
			if (selection.isEmpty()) {
				return false;
			} else {
				Action action = null;
				if (selection.getSingleBranch() != null) {
					action = actions.findAction(enterAction);
				} else if (!selection.isGroup() && !selection.isMultiple()) {
					action = null;
				} else {
					action = actions.findAction(arrowAction);
				}

                if (action != null && action.isEnabled()) {
                    action.run();
                    return true;
                } else {
                    return false;
                }
            }
		});
	}

	public final void runWithFallback(@NotNull ActionEvent enterAction, @NotNull ActionEvent arrowAction, @NotNull ActionEvent escapeAction, @NotNull ActionRegistry actions, @NotNull Supplier callable) {
		this.addAction(new BranchOperationAction(this, callable, actions, enterAction, arrowAction, escapeAction));
	}

	public final Set getSelectedNames() {
		// LinkedHashSet keeps selection order and collapses duplicate names; only remote branch
		// entries are collected.
		Set results = new LinkedHashSet();

        for (NodeRef o : (Set<NodeRef>) this.getItemSet()) {
            if (o instanceof RemoteBranchEntry) {
                results.add(o.getName());
            }
        }

        return results;
	}

	@Nullable
	public final BranchContent getSelectedBranch() {
		return currentBranch();
	}

	public final void setBranch(@Nullable BranchContent branch) {
		this.filter.applyContent(branch);
		this.filter.setBusy(false);
	}

	protected final List getItems() {
		return this.tree.getRootItems();
	}

	public final Set getItemSet() {
		return this.tree.getSelectedBranches();
	}

	public final void setItemSelected(NodeRef item, boolean selected) {
		this.tree.setBranchSelected(item, selected);
	}

	/**
	 * Stores the names of the expanded top-level categories in the preferences. Without a built
	 * tree or without content the stored state is kept.
	 */
	public final void saveState() {
		// The check on the built tree comes before isDisposed, so a panel whose tree has not been
		// created yet returns quietly.
		if (this.tree.tree == null || this.isDisposed()) {
			return;
		}

		Set items = this.getItemSet();
		// An empty selection returns before writing, so the previously stored value survives.
		if (items.isEmpty()) {
			return;
		}

		List expanded = new ArrayList();
		for (NodeRef item : (Set<NodeRef>) items) {
			if (this.tree.isBranchExpanded(item)) {
				expanded.add(item.getName());
			}
		}
		// For example, if "Tags" and "Stashes" are expanded, the stored value is "Tags,Stashes".
		this.model.getPreferences().putString(EXPANDED_CATEGORIES_KEY, String.join(",", expanded));
	}

	/**
	 * Reads the stored expanded categories; they are applied once the next content has been
	 * shown, since the tree is still empty when the window restores its state.
	 */
	public final void restoreState() {
		String stored = this.model.getPreferences().getString(EXPANDED_CATEGORIES_KEY, null);
		// If the key was never saved, no listener is added.
		if (stored == null) {
			return;
		}

		this.expandedOnRestore = new HashSet(Arrays.asList(stored.split(",")));
		// Runs on every content change but acts at most once: it waits until content exists, then
		// consumes the pending names.
		this.tree.addListener(content -> {
			Set names = this.expandedOnRestore;
			if (names == null || this.currentBranch() == null) {
				return;
			}

			// The field is cleared before the loop, so later content updates do not apply the
			// names again.
			this.expandedOnRestore = null;
			for (NodeRef item : (Set<NodeRef>) this.getItemSet()) {
				this.setItemSelected(item, names.contains(item.getName()));
			}
		});
	}

	protected final void setFilter(@Nullable StoppableTask task) {
		this.filter.applyTask(task);
	}

	public final void refresh() {
		this.tree.refreshView();
	}

	public final void collapseAll() {
		this.tree.redraw2();
	}

	public final void layoutAfterAdding(PanelContent content) {
		// Builds the deferred content into the container, then lays out the container control's
		// grandparent with changed and all flags both set, so every descendant is laid out again.
		this.container.buildDeferred(content);
		Composite c = this.container.getControl().getParent().getParent();
		c.layout(true, true);
	}

	public final FocusGroupPanel createBranchesTab(@NotNull String title, FocusGroup group) {
		// Replaces any earlier tab; later refreshView and showStatus calls act on the newest one.
		this.currentFilter = new BranchesTab(this, title, "Branches", group);
		return this.currentFilter;
	}

	public void applyTo(@NotNull ItemAppender target) {
		target.addOptions(this.pendingCommand);
	}

	public final void addListener(ChangeListener2 listener) {
		this.menuController.addChangeListener(listener);
	}

	public final void removeListener(ChangeListener2 listener) {
		this.menuController.addReloadListener(listener);
	}

	public void setRoot(@Nullable AbstractRefHandler handler, @NotNull ActionRegistry actions) {
		this.tree.setContextMenu(handler, actions);
	}

	protected void addTask(@NotNull DoubleClickable task) {
		this.tree.setDoubleClickHandler(task);
	}

	protected void addHandler(@NotNull StateStore handler) {
		this.tree.setViewHandler(handler);
	}

	public final void addItems(@NotNull Collection actions) {
        for (Action action : (Collection<Action>) actions) {
            this.tree.addEventHandler(action);
        }
	}

	public final void addAction(@NotNull Action action) {
		this.tree.addEventHandler(action);
	}

	public final void doNothing() {
	}

	protected void refreshView() {
		if (this.currentFilter == null) {
			return;
		}

		this.currentFilter.update();
	}

	public final void showStatus(@NotNull String message, @NotNull String tooltip, boolean clearFilter) {
		if (this.currentFilter == null) {
			return;
		}

		this.currentFilter.activate();
		// The tab is activated before the reveal, and it is updated again through the callback
		// once the reveal completes.
		this.tree.revealBranch(message, tooltip, clearFilter, () -> this.currentFilter.update());
	}

	@Nullable
	protected final BranchContent currentBranch() {
		return this.tree.getSettings();
	}

	protected Pair createTreeControls(@NotNull Composite parent) {
		// BranchesTab stores the first element as the container and uses the second as the options
		// control.
		PanelBuilder panel = PanelBuilder.ofComposite(parent);
		return new Pair(panel, panel.getControl());
	}

	protected void setTreeRenderer(DragObjectProvider renderer) {
		this.tree.setDragSource(renderer);
	}

	protected void setSorter(@NotNull NodeDropHandler sorter) {
		this.tree.setDropHandler(sorter);
	}

	protected boolean hasMatches(Predicate filter, Predicate matcher) {
		return this.tree.selectMatching(filter, matcher);
	}

	protected void showEmptyMessage(@NotNull String message) {
		// Shows the message in the top half of the tree; the no-op runnable means nothing runs
		// after it appears.
		this.tree.revealNode(message, PopupPlacement.TOP_HALF, false, NoOpRunnable.NO_OP);
	}

	private BranchAccess wrapBranch(@Nullable BranchContent branch) {
		return new DelegatingBranchList(this, branch);
	}

	void setupObsoleteFilter() {
		// Among category headers, only the local branch, feature, hotfix, release and support
		// categories pass; every item that is not a header passes.
		Predicate filter = (qv) -> {
			if (qv instanceof LabelledItem) {
				String text = ((LabelledItem)qv).getName();
				return "Local Branches".equals(text) || "Features".equals(text) || "Hotfixes".equals(text) || "Releases".equals(text) || "Supports".equals(text);
			} else {
				return true;
			}
		};
		// Only branch nodes whose tracking is gone count as matches.
		Predicate matcher = (qv) -> qv instanceof BranchNode ? ((BranchNode)qv).isTrackingGone() : false;
		this.refreshView();
		// When nothing matches, the user gets a message instead of an empty selection.
		if (!this.hasMatches(filter, matcher)) {
			this.showEmptyMessage("There are no obsolete local branches.");
		}

	}
}
