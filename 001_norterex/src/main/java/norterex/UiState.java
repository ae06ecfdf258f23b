/*
 * Persistent UI state kept in ui-state.yml inside the given directory, covering window bounds,
 * frame layouts, column states, confirmations, repositories to reopen and temp directories. The
 * constructor builds every model from sections of root, removes stale keys, and, when root has no
 * confirmations section, copies confirmation flags from confirmations.xml. Most getters return
 * these fixed instances. getColumnLayout, getJiraVersionResolver and getAnnotateLayout instead
 * create a new wrapper on each call over the same fields or keys.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class UiState extends ConfigStore implements SettingsSource {
	@NotNull
	public static UiState create(@NotNull Path root, SettingsDirtyListener dirtyListener, @NotNull Set<AutoCloseable> closeAfterPersist) {
		return new UiState(root.resolve("ui-state.yml"), dirtyListener, closeAfterPersist);
	}

	/**
	 * Package-visible so that ConfirmationAdapter can read and write flags on it directly;
	 * saveConfirmations clears it.
	 */
	final SettingsSection confirmations;

	private final StringSetting logSubtreeLayout;
	private final Preferences treeState;
	private final RecentRepositories logState;
	private final ViewSettings viewFileFilter;
	private final LayoutPreferences deepGitUiConfiguration;
	private final OptionStore confirmationStore;

	private final WindowPlacementProvider bounds;
	private final ColumnStateProvider outgoingColumns;
	private final LayoutSettings conflictSolverFrame;
	private final LayoutSettings indexEditorFrame;
	private final PerspectivePreferences projectLayout;
	private final PerspectivePreferences logRootLayout;
	private final WindowStateStore repositoriesToReopen;
	
	private final TempDirRegistry tempDirs;

	private UiState(Path file, SettingsDirtyListener dirtyListener, Set<AutoCloseable> closeAfterPersist) {
		super(file, dirtyListener, "ui-settings.xml", closeAfterPersist);

		bounds = PersistedWindowPlacementProvider.load("bounds", root);
		conflictSolverFrame = new LayoutSettings(root.getOrCreateSection("conflictSolverFrame"));
		indexEditorFrame = new LayoutSettings(root.getOrCreateSection("indexEditorFrame"));
		projectLayout = MainReviewTabs.createStore("gitProjectLayout", root);
		logRootLayout = MainReviewTabs.createStore("gitLogRootLayout", root);

		// These key changes on root happen before logSubtreeLayout is built on the
		// gitLogSubtreeLayout key.
		root.putRef("gitLogSubtreeLayout.main", "gitLogSubtreeLayout");
		root.remove("gitLogSubtreeLayout.review");
		root.remove("gitLogSubtreeLayout.mainIsdefault");
		logSubtreeLayout = new StringSetting("gitLogSubtreeLayout", null, root);

		treeState = MigratingPreferences.create(root);

		// logState is built from treeState, so treeState must be created first.
		logState = new RecentRepositories(treeState, root);

		// The entries outgoing.git and outgoing.hg are removed on every load before the registry
		// is kept as outgoingColumns.
		ColumnStateRegistry col = ColumnStateRegistry.load("columns", root);
		col.remove("outgoing.git");
		col.remove("outgoing.hg");
		outgoingColumns = col;

		viewFileFilter = new ViewSettings(root.getOrCreateSection("gitViewFileFilter"));
		deepGitUiConfiguration = new LayoutPreferences(root.getOrCreateSection("deepGitUiConfiguration"));

		// This is checked before getOrCreateSection, because the section always exists afterwards.
		// The XML migration therefore runs only when root had no confirmations section.
		final boolean create = root.findChild("confirmations") == null;
		confirmations = root.getOrCreateSection("confirmations");
		if (create) {
			// migrate confirmations from the old XML file
			DirtyTrackedSection xmlFile = load(file.resolveSibling("confirmations.xml"), null, closeAfterPersist);
			if (xmlFile != null) {
				// Keys come from the list at primitives.stringKeys, and each value comes from
				// primitives.strings.<key>. Keys without a boolean value are skipped, and nothing
				// is copied when the XML file yields null.
				for (String k : (List<String>) ConfigUtils.readCollection("primitives.stringKeys", new ArrayList<>(), xmlFile)) {
					Boolean b = ConfigUtils.getBoolean("primitives.strings." + k, xmlFile);
					if (b != null) {
						confirmations.putBoolean(k, b);
					}
				}
			}
		}
		// Created after confirmations is assigned, since the adapter reads that field.
		confirmationStore = new ConfirmationAdapter(this);

		repositoriesToReopen = new WindowStateStore(root.getOrCreateList("repositoriesToReopen"));
		tempDirs = new TempDirRegistry("tempDirs", root);
	}

	@NotNull
	@Override
	public PerspectivePreferences getDefaultFileName() {
		return logRootLayout;
	}
	
	@NotNull
	@Override
	public StringSetting getDefaultWindowType() {
		return logSubtreeLayout;
	}

	@NotNull
	public Preferences getTreeState() {
		return treeState;
	}

	@NotNull
	public LayoutSettings getConflictSolverFrame() {
		return conflictSolverFrame;
	}

	@NotNull
	public WindowPlacementProvider getBounds() {
		return bounds;
	}

	@NotNull
	public EditorPair getColumnLayout() {
		// Each call creates a new EditorPairImpl that pairs the shared bounds provider with the
		// column registry.
		return new EditorPairImpl(bounds, outgoingColumns);
	}

	@NotNull
	public OptionStore getConfirmationStore() {
		return confirmationStore;
	}

	@NotNull
	public KeyValueStore getJiraVersionResolver() {
		// Each call creates a new resolver, which reads root afresh on every get.
		return new JiraVersionResolver(this);
	}

	@NotNull
	public LayoutSettings getIndexEditorFrame() {
		return indexEditorFrame;
	}
	
	@NotNull
	public PerspectivePreferences getProjectLayout() {
		return projectLayout;
	}

	@NotNull
	public AnnotateLayout getAnnotateLayout() {
		// Each call creates a new holder and a new StringSetting on the gitAnnotateLayout key.
		return new AnnotateLayoutHolder(this, "gitAnnotateLayout");
	}

	@NotNull
	public ViewSettings getViewFileFilter() {
		return viewFileFilter;
	}

	@NotNull
	public RecentRepositories getLogState() {
		return logState;
	}

	@NotNull
	public LayoutPreferences getDeepGitUiConfiguration() {
		return deepGitUiConfiguration;
	}

	@NotNull
	public WindowStateStore getRepositoriesToReopen() {
		return repositoriesToReopen;
	}
	
	@NotNull
	public TempDirRegistry getTempDirs() {
		return tempDirs;
	}

	/**
	 * Clears every flag in the confirmations section and does nothing else.
	 */
	public void saveConfirmations() {
		confirmations.clear();
	}
}
