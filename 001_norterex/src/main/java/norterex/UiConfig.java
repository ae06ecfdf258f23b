/*
 * Persistent UI configuration kept in ui-config.yml inside the given directory. It exposes toolbar
 * layouts, a pattern history and filter sets, each built from a section of its root. The
 * constructor loads everything once, and each getter returns the same instance on every call.
 */
package norterex;

import java.nio.file.Path;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class UiConfig extends ConfigStore {
	@NotNull
	public static UiConfig create(@NotNull Path root, SettingsDirtyListener dirtyListener, @NotNull Set<AutoCloseable> closeAfterPersist) {
		return new UiConfig(root.resolve("ui-config.yml"), dirtyListener, closeAfterPersist);
	}

	private final ToolbarModel projectToolBarLayout;
	private final ToolbarModel logMainLayout;
	private final ToolbarModel logReviewLayout;
	private final ToolbarModel logFileLayout;
	private final PatternHistory filterConfiguration;
	private final FilterSets standardSettings;

	private UiConfig(Path file, SettingsDirtyListener dirtyListener, Set<AutoCloseable> closeAfterPersist) {
		super(file, dirtyListener, closeAfterPersist);
		// The references on root and on the toolbars section are set before any ToolbarModel.load
		// reads that section.
		root.putRef("git", "toolbars");

		final SettingsSection tb = root.getOrCreateSection("toolbars");
		tb.putRef("projectToolBar-17", "wt");
		tb.putRef("logToolBar-18.2", "log.main");
		// Each load is given a supplier for its default layout. The project and main log toolbars
		// use buildToolbarConfig with different first flags, and the file toolbar uses
		// buildDefaultToolbar.
		projectToolBarLayout = ToolbarModel.load("wt", tb, () -> MainMenuFactory.buildToolbarConfig(false, false));
		logMainLayout = ToolbarModel.load("log.main", tb, () -> MainMenuFactory.buildToolbarConfig(true, false));
		// The review layout falls back to the main log layout object. This line must stay after
		// logMainLayout is assigned, or the supplier would return null if it is called during
		// load.
		logReviewLayout = ToolbarModel.load("log.review", tb, () -> logMainLayout);
		logFileLayout = ToolbarModel.load("log.file", tb, () -> MainMenuFactory.buildDefaultToolbar());
		standardSettings = new FilterSets(tb.getOrCreateSection("std"));

		root.remove("hg");
		// root.remove("hg") runs before the filterConfiguration section is read.
		filterConfiguration = new PersistentPatternHistory(root.getOrCreateSection("filterConfiguration"));
	}

	@NotNull
	public ToolbarModel getDefaultFileName() {
		return projectToolBarLayout;
	}

	@NotNull
	public ToolbarModel getLogMainLayout() {
		return logMainLayout;
	}

	@NotNull
	public ToolbarModel getLogReviewLayout() {
		return logReviewLayout;
	}

	@NotNull
	public ToolbarModel getLogFileLayout() {
		return logFileLayout;
	}

	@NotNull
	public PatternHistory getFilterConfiguration() {
		return filterConfiguration;
	}

	@NotNull
	public FilterSets getStandardSettings() {
		return standardSettings;
	}
	
}
