package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.norterex.AppContext;

/**
 * The standard window: the list of known repositories beside the views of the opened ones. Every
 * opened repository is a tab with its own RepoPanelController; only the active tab fills the
 * views, and the shared RevisionViewModel follows it.
 *
 * @see WorkTreeFrame
 * @see LogPanel
 */
public final class RepositoriesFrame extends RepositoryFrame implements WindowContext, OperationHost, ExportListener, TabModel {

	static final Logger2 LOG = Log.getLogger("norterex.stdFrame");

	final AppContext appContext;
	final DelegatingEnvironmentProvider environmentProvider;
	private final ComponentDispatcher resultSink;
	private final NotificationService notificationService;
	private final Dispatcher dispatcher;
	private final ProviderConnector providerConnector;
	private final ThemeColorProvider colors;
	private final RevisionViewModel viewModel;
	private final RepoControlsManager controlsManager;

	/**
	 * The opened tabs, in the order they were opened.
	 */
	private final List tabs = new ArrayList();
	@Nullable
	private PathRef activeTab;
	private RepoListPanel repoList;
	private RepoViewLayout layout;
	private MenuActions menuActions;
	private PanelBuilder toolbarPanel;

	/**
	 * The standard window needs a commercial license; otherwise the Log window is opened in its
	 * place.
	 */
	public static boolean isSupported(@NotNull HasLicenseType license) {
		return license.getType().isCommercial();
	}

	/**
	 * Builds models and controllers; the widgets follow in createContents, which initialize() at
	 * the end runs, so every final field must be set before that call.
	 */
	public RepositoriesFrame(@NotNull AppContext appContext) {
		super(appContext, "std", ViewMode.standard);
		this.appContext = appContext;
		ShellScope shellScope = getShellScope();

		resultSink = new ComponentDispatcher(this, shellScope);
		environmentProvider = new DelegatingEnvironmentProvider(appContext, false, shellScope);
		notificationService = appContext.getNotifications();
		dispatcher = notificationService.createSource("std");

		GitHubProviders providers = new GitHubProviders(appContext, shellScope);
		providerConnector = providers.getProviderConnector();
		colors = new ThemeColorProvider(getShell().getDisplay());
		viewModel = new RevisionViewModel(this, appContext, resultSink, shellScope);
		controlsManager = new RepoControlsManager(appContext, this, environmentProvider, new ConnectorColors(colors), colors, providerConnector, providers.getOperationsFactory(), dispatcher);

		appContext.getUsageStats().recordInvocation("window.std");
		initialize();
	}

	@Override
	public String toString() {
		return super.toString() + " (tabs=" + tabs.size() + ")";
	}

	@NotNull
	@Override
	protected Control createContents(@NotNull Composite composite) {
		Composite control = WidgetFactory.createPanel(composite);
		SashPane sash = new SashPane(control, 256);
		repoList = new RepoListPanel(appContext, this, sash);
		// Repository list versus repository views split 1:4.
		sash.setWeight(repoList.getControl(), 1);
		boolean showStashes = appContext.getAppModel().getHistoryStore().isStashOptionEnabled();
		layout = new RepoViewLayout(sash, viewModel, showStashes, appContext.getPreferences());
		sash.setWeight(layout.getRootControl(), 4);

		ShellBinding shellBinding = ShellBinding.create(getShell(), viewModel);
		menuActions = new MenuActions(this, appContext, viewModel, repoList, layout, controlsManager, providerConnector);
		// Controllers of the tabs are built lazily, so the manager only needs its collaborators
		// before the first tab is activated.
		controlsManager.init(layout, viewModel, menuActions, shellBinding);
		repoList.setResultsFilter(menuActions.buildButtons());
		repoList.buildContextMenu(menuActions.getGraphActions(), appContext.getRepositoryLocator(), getShellScope());

		GridBuilder builder = GridBuilder.forComposite(control);
		builder.begin();
		builder.add(sash, builder.grabRow(), builder.addFillColumn());
		builder.add(NotificationViewFactory.create(dispatcher, notificationService, control), builder.sameRow(), 0, Alignment.END, Alignment.END);
		return control;
	}

	@Override
	protected Control createButtonBar(@NotNull Shell shell) {
		toolbarPanel = PanelBuilder.ofShell(shell);
		toolbarPanel.build(menuActions.buildRefreshButtons());
		return toolbarPanel.getControl();
	}

	@Override
	protected void onShellReady(@NotNull Shell shell) {
		// The menu bar needs the actions, which createContents has built by now.
		ToolMenuBuilder toolMenu = new ToolMenuBuilder(appContext.tools()) {
			@Nullable
			@Override
			protected Action createItem(@NotNull ExternalTool tool) {
				return CommitOperation.create(tool, appContext, viewModel);
			}

			@Override
			protected void configureItem(@NotNull Action action) {
				action.dispose();
			}
		};
		appContext.getMenuRegistry().getFiles().executeAction(menuActions.getActions(), toolMenu, this);
		menuActions.disposeAll();
	}

	@Override
	protected void setUpShell(@NotNull Shell shell) {
		super.setUpShell(shell);
		updateTitle();
	}

	@Override
	protected void onClosed() {
		rebuildMenus();
		for (Object tab : new ArrayList(tabs)) {
			controlsManager.close((PathRef) tab);
		}
		tabs.clear();
		activeTab = null;
		dispatcher.dispose();
		// The superclass close runs last, after all frame-owned resources are released.
		super.onClosed();
	}

	/**
	 * Saves the split weights of the repository views.
	 */
	@Override
	protected void rebuildMenus() {
		layout.saveSplitWeights();
	}

	@NotNull
	@Override
	protected WindowCloseState getCloseState() {
		return getWindowCloseState();
	}

	@Override
	public WindowCloseState getWindowCloseState() {
		// A close while a command runs in any tab has to be confirmed.
		return isBusy() ? WindowCloseState.RUNNING_COMMAND : WindowCloseState.OK;
	}

	@NotNull
	@Override
	public LinkedHashSet getSelection() {
		LinkedHashSet repositories = new LinkedHashSet();
		for (Object tab : tabs) {
			RepositoryListEntry repository = ((PathRef) tab).getRootRepository();
			if (repository != null) {
				repositories.add(repository);
			}
		}
		return repositories;
	}

	@Override
	public void removeFromSelection(@NotNull Set removedRepos) {
		List closing = new ArrayList();
		for (Object tab : tabs) {
			RepositoryListEntry repository = ((PathRef) tab).getRootRepository();
			if (removedRepos.contains(tab) || repository != null && removedRepos.contains(repository)) {
				closing.add(tab);
			}
		}
		close(closing);
	}

	@Override
	public boolean isBusy() {
		for (Object tab : tabs) {
			if (!controlsManager.tryClose((PathRef) tab)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Opens the given repositories as tabs; the selected one, or else the first, becomes active.
	 * With onlyFocus set and every repository already open, they are only brought to the front.
	 */
	@Override
	public void confirmClose(@NotNull Set selectedRepos, @Nullable RepositoryListEntry selectedRepo, boolean hasPendingCommits, boolean onlyFocus) {
		// Callers must pass at least one repository.
		Assertions.assertTrue(selectedRepos.size() > 0);
		LOG.info("Open repositories: " + selectedRepos + ", activeRepository=" + selectedRepo);

		PathRef first = null;
		PathRef selected = null;
		for (Object o : selectedRepos) {
			RepositoryListEntry repository = (RepositoryListEntry) o;
			PathRef key = openTab(repository, null);
			if (first == null) {
				first = key;
			}
			if (repository == selectedRepo) {
				selected = key;
			}
		}
		activate(selected != null ? selected : first);
	}

	@NotNull
	@Override
	public Pair2 getRepository() {
		// The repository and the group selected in the repository list, where an added or cloned repository is placed.
		RepoListSelectionModel selection = repoList.getViewState();
		return new Pair2(selection.getFirstItem(), CollectionUtils.getSingleOrNull((Iterable) selection.getNodes()));
	}

	@Override
	public boolean isCloseable() {
		return !isBusy();
	}

	@NotNull
	@Override
	public List getEntries() {
		return new ArrayList(getSelection());
	}

	// OperationHost

	@NotNull
	@Override
	public ShellScope getProgressMonitor() {
		return getShellScope();
	}

	@NotNull
	@Override
	public ClientContext getClientEnvironment(boolean interactive) {
		return appContext.getClientEnvironment(interactive, getShellScope());
	}

	@NotNull
	@Override
	public AppPaths getUiContext() {
		return appContext.getAppPaths();
	}

	// WindowContext

	/**
	 * A tab that asks for focus gets its repository marked in the repository list.
	 */
	@NotNull
	@Override
	public Consumer getFocusRequester() {
		return key -> selectRepositories(Collections.singleton(((PathRef) key).getRepository()));
	}

	/**
	 * Opens another worktree as a tab of this window.
	 */
	@NotNull
	@Override
	public ResourceOpener getFileSets() {
		return (treeData, location) -> openPath(location.getWorkDir());
	}

	/**
	 * Opens a submodule of the given repository as a tab of this window.
	 */
	@NotNull
	public ItemOpener owner() {
		return (treeData, fsPath) -> {
			try {
				openPath(treeData.toPath(fsPath));
			} catch (InvalidFsPathException e) {
				LOG.warn(e.getMessage());
			}
		};
	}

	// ExportListener

	@Override
	public void onExported(@NotNull Path path, @NotNull PathRef source) {
		openPath(path);
	}

	/**
	 * Reloads the refs of every open tab that shows one of the given repositories.
	 */
	@Override
	public void notifyChanged(@NotNull Set repositories) {
		for (Object tab : tabs) {
			PathRef key = (PathRef) tab;
			if (!repositories.contains(key.getRepository())) {
				continue;
			}
			RepoPanelController controls = controlsManager.getControls(key, false);
			if (controls != null) {
				controls.refreshRefs(true, Collections.singleton(SubmoduleRef.DEFAULT), false);
			}
		}
	}

	// TabModel

	@NotNull
	@Override
	public List getTabs() {
		return Collections.unmodifiableList(tabs);
	}

	@Override
	public boolean canClose(@NotNull TabItem tab) {
		return tabs.contains(tab) && controlsManager.tryClose((PathRef) tab);
	}

	@Override
	public void close(@NotNull Collection closing) {
		boolean activeClosed = false;
		for (Object tab : closing) {
			if (!tabs.remove(tab)) {
				continue;
			}
			if (tab == activeTab) {
				// The manager must drop its current controls before they are disposed.
				controlsManager.activate(null);
				activeTab = null;
				activeClosed = true;
			}
			controlsManager.close((PathRef) tab);
		}
		if (activeClosed) {
			activate(tabs.isEmpty() ? null : (PathRef) tabs.getLast());
		}
		updateTitle();
	}

	/**
	 * Marks the repositories of the given tabs in the repository list and gives the list the focus
	 * (Window > Repositories).
	 */
	public void select(@NotNull Collection selection) {
		Set paths = new HashSet();
		for (Object tab : selection) {
			paths.add(((PathRef) tab).getRepository());
		}
		repoList.setSelectedRepos(paths);
		FocusRequest.requestFocus(repoList.repoTree.getControl());
	}

	/**
	 * Marks the given repositories (RepositoryListEntry nodes) in the repository list.
	 */
	public void selectRepositories(@NotNull Set repositories) {
		repoList.setSelectedRepos(repositories);
	}

	/**
	 * Brings the tabs of the given repositories to the front, the first one active.
	 */
	public void showRepositories(@NotNull Set repositories) {
		PathRef first = null;
		for (Object o : repositories) {
			PathRef key = controlsManager.getRepo(((RepositoryListEntry) o).getAbsolutePath());
			if (key != null && first == null) {
				first = key;
			}
		}
		if (first != null) {
			activate(first);
		}
	}

	/**
	 * The host for an init whose repository gets its own tab here, or null when the repository
	 * is already open in this window.
	 */
	@Nullable
	public EditorHost createEditorHost(@NotNull RepositoryListEntry repository) {
		if (controlsManager.getRepo(repository.getAbsolutePath()) != null) {
			return null;
		}
		PathRef key = openTab(repository, InitKind.initing);
		activate(key);
		return new ProviderAdapter(this, controlsManager.getControls(key, true), repository, environmentProvider);
	}

	/**
	 * The host for a clone into the given repository, which gets its own tab here; null when the
	 * repository is already open in this window.
	 */
	@Nullable
	public CloneContext createContext(@NotNull RepositoryListEntry repository, @NotNull ResourceUri uri) {
		if (controlsManager.getRepo(repository.getAbsolutePath()) != null) {
			return null;
		}
		LOG.info("Clone " + uri + " into " + repository);
		PathRef key = openTab(repository, InitKind.cloning);
		activate(key);
		return new ProviderAdapterWithActions(this, controlsManager.getControls(key, true), repository, environmentProvider);
	}

	/**
	 * Returns the tab of the repository, opening one if needed.
	 */
	@NotNull
	private PathRef openTab(@NotNull RepositoryListEntry repository, @Nullable InitKind initKind) {
		PathRef key = controlsManager.getRepo(repository.getAbsolutePath());
		if (key == null) {
			key = controlsManager.openRepo(repository, initKind);
			tabs.add(key);
		}
		return key;
	}

	/**
	 * Opens the directory as a tab: a known repository under its own entry, any other directory
	 * on behalf of the active tab's repository.
	 */
	private void openPath(@NotNull Path path) {
		PathRef key = controlsManager.getRepo(path);
		if (key == null) {
			RepositoryListEntry known = appContext.getRepositoryLocator().findRepository(path);
			if (known != null) {
				key = openTab(known, null);
			} else {
				PathRef current = activeTab;
				if (current == null) {
					LOG.warn("No repository to open " + path + " for");
					return;
				}
				key = controlsManager.openRepoAt(current.getRepository(), path);
				tabs.add(key);
			}
		}
		activate(key);
	}

	private void activate(@Nullable PathRef key) {
		DisplayManager.checkSwtThread();
		activeTab = key;
		controlsManager.activate(key);
		if (key != null) {
			selectRepositories(Collections.singleton(key.getRepository()));
		}
		updateTitle();
	}

	private void updateTitle() {
		StringBuilder title = new StringBuilder();
		PathRef tab = activeTab;
		if (tab != null) {
			// "<repository> - <app title>", or just the app title while no tab is open.
			title.append(formatTitle(tab.getFullPath(), tab.getPath()));
			title.append(" - ");
		}
		appendTitle(title, ViewMode.standard, appContext.getGlobalSettings().getProjectSettings());
		setTitle(title.toString());
	}
}
