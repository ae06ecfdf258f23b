/*
 * Builds the repository list sidebar from a filter field, a hidden link, a tree of known
 * repositories, a heading, a deferred results area and a link that selects obsolete repositories,
 * all positioned by one layout object. The constructor wires the filter and a change listener to
 * the repository model, and unregisters that listener when the panel is disposed. Callers fill the
 * tree through setRepos, addRepo and removeRepo, read the focus through getSelection or the
 * selection model, and set onSelect, which the hidden link triggers through runSelectAction.
 */
package norterex;

import com.miratra.norterex.ActionIds;

import java.util.Objects;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class RepoListPanel {

	final PathFormatter settingsVault;
	final RepositoryLocator repoModel;
	final Composite panel;
	final PanelBuilder resultsView;
	final FilterableTree repoTree;
	final RepoListSelectionModel viewState;
	final SearchField filterBox;
	final Link obsoleteLink;
	/**
	 * Set by callers; runSelectAction does nothing while it is null.
	 */
	@Nullable Runnable onSelect;

	public RepoListPanel(@NotNull com.miratra.norterex.AppContext app, @NotNull RepositoryFrame frame, @NotNull Composite parent) {
		settingsVault = PathFormatter.create();
		repoModel = app.getRepositoryLocator();
		WorkingTreeRootFinder pathResolver = app.getPathResolver();
		ReviewStorage reviewStorage = app.getReviewStorage();
		TreeStateFactory stateFactory = app.getTreeStateFactory();
		GitExecutable gitExecutable = app.getClientEnvironment(false, app.getScope()).getGitExecutable();

		panel = WidgetFactory.createPanel(parent);
		// The panel is flagged as having no border of its own; the paint listener below draws
		// lines around the tree instead.
		panel.setData("miratra.border", Boolean.FALSE);

		// Filter
		filterBox = SearchField.create();
		Control filterField = filterBox.createControl("Filter by repository name or path", panel);

		PathProposalProvider filterProvider = PathChooserFactory.createFilter(reviewStorage, settingsVault);
		filterBox.applyStyle(filterProvider);

		obsoleteLink = new Link(panel, 0);
		obsoleteLink.setToolTipText(ControlLayout.of(SWT.MOD1, 13).format());
		obsoleteLink.setVisible(false);
		// Event type 13 is SWT.Selection, so activating the link runs the select action.
		obsoleteLink.addListener(13, (event) -> {
			runSelectAction();
		});

		// Tree
		RepoTreeModel treeModel = new RepoTreeModel(Registry.EMPTY);
		repoTree = new FilterableTree(treeModel, repoModel, Registry.EMPTY);
		Control repoTreeControl = repoTree.createControl(panel);
		repoTree.runOperation(pathResolver, reviewStorage);
		repoTree.resetSelection();
		repoTree.scheduleTask(new FocusFilterAction(this));

		SearchField filter = filterBox;
		Objects.requireNonNull(filter);
		(new NavigationKeyHandler(this, filter, filterProvider)).install(true);

		Label label = WidgetFactory.createTextLabel("Local Repositories", panel);
		label.setFont(DisplayManager.getDispatcher().getDefaultFont());
		// The results area is created empty and filled later through setResultsFilter.
		resultsView = PanelBuilder.ofCompositeDeferred(panel);

		// Bulk action
		Link run = WidgetFactory.createLink("<a>Select obsolete repositories</a>", (it) -> {
			new ObsoleteRepositoriesAction(repoTree, repoModel).run();
		}, panel);

		panel.setLayout(new RepoListPanelLayout(this, label, filterField, run, repoTreeControl));

		// Mimic border
		panel.addListener(9, (e) -> {
			Point parentSize = panel.getSize();
			Point treeStart = repoTreeControl.getLocation();
			Point treeSize = repoTreeControl.getSize();
			e.gc.setBackground(BorderedPanel.getBorderColor((Control)panel));
			// Draws a one-pixel line across the full width just above the tree and one-pixel lines
			// just left and right of it, for the tree's height. For example, a tree at x 10, y 40
			// that is 200 wide gives lines at y 39, x 9 and x 210.
			e.gc.fillRectangle(0, treeStart.y - 1, parentSize.x, 1);
			e.gc.fillRectangle(treeStart.x - 1, treeStart.y, 1, treeSize.y);
			e.gc.fillRectangle(treeStart.x + treeSize.x, treeStart.y, 1, treeSize.y);
		});
		repoTree.addListener(() -> {
			// Ignored repositories count as known, so only a model with no repositories at all
			// gets the drag-drop hint; otherwise the filter is blamed.
			return repoModel.getRepositories().size() + repoModel.getIgnored().size() == 0 ? "No known repositories yet.\nDrag-drop existing repositories here." : "No known repository matches your filter.";
		});
		// The same updater handles filter activation and, through the change listener, changes in
		// the repository model.
		SearchUpdater searchUpdater = new SearchUpdater(this, filterField, gitExecutable, stateFactory, reviewStorage, frame, app.opener());
		filterBox.setActivateAction(searchUpdater);
		RunnableChangeListener treeStatusListener = new RunnableChangeListener(this, searchUpdater);
		repoModel.addListener(treeStatusListener);
		// Event type 12 is SWT.Dispose; dropping the listener here stops the model from calling
		// into a disposed panel.
		panel.addListener(12, (it) -> {
			repoModel.removeListener(treeStatusListener);
		});
		viewState = new RepoListSelectionModel(this);
	}

	public Control getControl() {
		return panel;
	}

	public RepoListSelectionModel getViewState() {
		return viewState;
	}

	public void setResultsFilter(PanelContent filter) {
		resultsView.build(filter);
	}

	public void setChangeListener(Runnable onChange) {
		repoTree.setChangeListener(onChange);
	}

	public void setRepos(Set repos, Set locations) {
		repoTree.collectTargets(repos, locations, new ObjectHolder());
	}

	public void buildContextMenu(ActionRegistryImpl registry, RepositoryLocator repoSource, ShellScope shell) {
		// Each action is fetched through createAction, which also hands it to the tree before the
		// menu uses it.
		Action openKey = createAction(registry, ActionIds.repositoryOpen);
		Action removeKey = createAction(registry, ActionIds.repositoryRemove);
		Action editKey = createAction(registry, ActionIds.repositoryRename);
		Action favoriteKey = createAction(registry, ActionIds.repositoryFavorite);
		Action copyKey = createAction(registry, ActionIds.copyPath);
		MoveToMenuBuilder moveTo = new MoveToMenuBuilder(repoSource, shell);
		repoTree.scheduleTaskWhen(openKey, false);
		// The menu is filled through this callback in a fixed order: open and rename, the move-to
		// entries for the current items and nodes, then remove, then copy path and favorite, with
		// separators marked between the groups.
		repoTree.addCommand((it) -> {
			it.add(openKey);
			it.add(editKey);
			moveTo.buildMenuFor(new RepositoryGroupSelection(viewState.getItems(), viewState.getNodes()), it);
			it.markSeparatorNeeded();
			it.add(removeKey);
			it.markSeparatorNeeded();
			it.add(copyKey);
			it.add(favoriteKey);
		});
	}

	public void refresh() {
		repoTree.refresh();
	}

	public void addRepo(@NotNull RepositoryListEntry repo) {
		// The repository goes under the node that the tree finds for it.
		repoTree.putItem(repo, repoTree.findNode((NamedNode)repo));
	}

	public void removeRepo(@NotNull RepositoryListEntry repo) {
		repoTree.takeItem(repo);
	}

	public Pair2 getSelection() {
		RepoNode node = repoTree.getFocusedNode();
		// With nothing focused this returns a pair of nulls rather than null, so callers can
		// always read both parts.
		return node == null ? new Pair2(null, null) : new Pair2(node.getRepository(), node.getPath());
	}

	public void setSelectedRepos(Set paths) {
		repoTree.selectItems(paths);
	}

	public void clear() {
		filterBox.focus();
		repoTree.setFilter(null);
	}

	final void runSelectAction() {
		if (onSelect != null) {
			// The filter text is selected and the field refocused before the action runs.
			FocusSelection.selectAllText(filterBox.getText());
			filterBox.focus();
			onSelect.run();
		}

	}

	private Action createAction(ActionRegistryImpl registry, ActionEvent id) {
		// Every fetched action is also passed to the tree's scheduleTask.
		Action action = registry.getAction(id);
		repoTree.scheduleTask(action);
		return action;
	}

}
