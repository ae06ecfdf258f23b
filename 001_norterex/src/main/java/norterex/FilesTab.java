/*
 * Files panel of a focus group. It has an options strip with the filter panel and toolbar, above a
 * banner switcher that holds a repository-state banner, an LFS status panel and a split file tree.
 * createOptionsControl and createControl build the widgets and fill fields that later calls depend
 * on. setPreferences binds actions to the state banner and fills the toolbar, and updateSelection
 * pushes the current repository and its LFS states into the banners. The tree controller is given
 * the file tree as its model.
 */
package norterex;

import com.miratra.norterex.ActionIds;

import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class FilesTab extends FocusGroupPanel {

	/**
	 * Search field created with the tab; its text control is reported as the panel's extra
	 * control.
	 */
	private final SearchField viewModel = SearchField.create();
	private final TreeController repositoryModel;
	private final TreeFactory statusModel;
	private final AppModel historyModel;
	private final DateFormatFactory diffModel;
	private final ChangesCompareView settings;
	private RepositoryStateBanner fileFilter;
	private LfsStatusPanel fileSelector;
	private PanelBuilder toolbar;
	private ActionRegistry preferences;
	private SplitFilesPanel fileTree;

	public FilesTab(final TreeController repositoryModel, final TreeFactory statusModel, final AppModel historyModel, final DateFormatFactory diffModel,
			final FocusGroup focusGroup, final ChangesCompareView settings) {
		super("files", "Files", focusGroup);
		this.repositoryModel = repositoryModel;
		this.statusModel = statusModel;
		this.historyModel = historyModel;
		this.diffModel = diffModel;
		this.settings = settings;
	}

	@Override
	protected Control createOptionsControl(@NotNull final Composite composite) {
		final Composite composite2 = WidgetFactory.createPanel(composite);
		// The toolbar is kept so that updateToolbar can fill it once preferences are known.
		this.toolbar = this.repositoryModel.createFilterPanel(this.viewModel, composite2);
		return composite2;
	}

	@Override
	public boolean isResizable() {
		return true;
	}

	@Override
	@NotNull
	protected Control createControl(@NotNull final Composite composite) {
		// The switcher's callback clears the tree controller's selection.
		final PanelSwitcher bannerPanel = new PanelSwitcher(composite, () -> FilesTab.this.repositoryModel.clearSelection());
		final BorderedPanel panel = bannerPanel.getTheme();
		this.fileFilter = (RepositoryStateBanner) bannerPanel.addItem(new RepositoryStateBanner());
		this.fileSelector = (LfsStatusPanel) bannerPanel.addItem(new LfsStatusPanel());
		this.fileTree = new SplitFilesPanel(this.statusModel, this.settings, this.diffModel, this.historyModel.getHooks(), panel.getBorderComposite());
		// Connects the tree controller to the file tree just built, before the panel is created.
		this.repositoryModel.setTreeModel(this.fileTree);
		final Control control = bannerPanel.createPanel(panel);
		return control;
	}

	@Override
	protected Set getControls() {
		return this.repositoryModel.getExpandedSet();
	}

	@Override
	protected Set getExtraControls() {
		return Collections.singleton(this.viewModel.getText());
	}

	/**
	 * Shows the repository in the state banner. The LFS panel gets the nested keys of the single
	 * model in set whose repository directory equals the repository's root path. If the repository
	 * is null, or if no model or more than one matches, the LFS panel gets an empty set. Each
	 * element of set is cast to WorkTreeModel.
	 */
	public void updateSelection(@Nullable final RepositoryInfo repository, @NotNull final Set set) {
		this.fileFilter.setRepository(repository);
		final Set set2 = (Set) set.stream().filter(repo -> repository != null && ((WorkTreeModel) repo).getRepositoryDirectory().equals(repository.getRootPath())).collect(Collectors.toSet());
		final Set set3 = (set2.size() == 1) ? ((WorkTreeModel) set2.iterator().next()).getNestedKeys() : Set.of();
		this.fileSelector.setLfsStates(set3);
	}

	/**
	 * createControl must have run first, since the state banner is used right away.
	 */
	public void setPreferences(@NotNull final ActionRegistry preferences) {
		this.preferences = preferences;
		this.fileFilter.bindActions(preferences);
		this.updateToolbar();
	}

	public SplitFilesPanel getFileTree() {
		return this.fileTree;
	}

	private void updateToolbar() {
		// Guards against building the toolbar without an action registry.
		if (this.preferences == null) {
			return;
		}
		// Sections are the worktree and index split, then recursion, then the toggles for which
		// kinds of files are listed, ending with the options menu with no extra filler.
		this.toolbar.buildDeferred((PanelContent) content -> {
			content.add(FilesTab.this.preferences.getAction(ActionIds.viewSeparateWtAndIndex));
			content.endSection();
			content.add(FilesTab.this.preferences.getAction(ActionIds.viewRecursive));
			content.endSection();
			content.add(FilesTab.this.preferences.getAction(ActionIds.viewUnchanged));
			content.add(FilesTab.this.preferences.getAction(ActionIds.viewUnversioned));
			content.add(FilesTab.this.preferences.getAction(ActionIds.viewIgnored));
			content.add(FilesTab.this.preferences.getAction(ActionIds.viewUnchangedAssumed));
			content.add(FilesTab.this.preferences.getAction(ActionIds.viewSkipped));
			content.add(FilesTab.this.preferences.getAction(ActionIds.viewRenameSource));
			content.add(FilesTab.this.preferences.getAction(ActionIds.viewFromSubmodules));
			content.addOptions((MenuFiller) null);
		});
	}
}
