package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miratra.core.prop.ConfigProperty;

/**
 * The settings folder as the application writes it (AppModel.saveAll at exit) and reads it at the
 * next start (a new AppModel over the same folder), the low-level properties file, and settings
 * taken over from an older version.
 */
class SettingsPersistenceTest {

	@TempDir
	Path dir;

	@BeforeAll
	static void identity() {
		// as NorteRexLauncher sets them up before anything else; the identity can be set once only
		SystemProperties.setPrefix("norterex");
		try {
			GitUser.getAuthorEmail();
		} catch (IllegalStateException notYetSet) {
			GitUser.setIdentity("NorteRex", "NorteRex", "support@examplesoft.example", "sales@examplesoft.example", "examplesoft");
		}
	}

	/**
	 * Settings in their own folder; unlike AppPaths.createFromName this publishes no settings
	 * property that later tests in the same JVM would take as override.
	 */
	static AppPaths paths(Path dir) throws Exception {
		Path settings = Files.createDirectories(dir.resolve("settings"));
		return AppPaths.createFromPaths(settings, settings, dir);
	}

	static AppModel start(AppPaths paths) {
		Set<Path> failed = new HashSet<>();
		AppModel model = new AppModel(failed, paths, null);
		assertEquals(Set.of(), failed);
		return model;
	}

	@Test
	void settingsSurviveARestart() throws Exception {
		AppPaths paths = paths(dir);
		Path one = Files.createDirectories(dir.resolve("one"));
		Path two = Files.createDirectories(dir.resolve("two"));

		AppModel model = start(paths);
		// as the setup wizard ends
		assertTrue(model.getSettings().isShowSetup());
		model.getSettings().getGitSettings().setExecutable(Path.of("/usr/bin/git"));
		model.getSettings().setShowSetup(false);
		model.getSettings().getProjectSettings().setShowWelcomeDialog(false);
		RepositoryLocator repositories = model.getWorkspace();
		ExpandableNode group = repositories.addGroup("Work", null);
		ExpandableNode sub = repositories.addGroup("Sub", group);
		group.setExpanded(true);
		RepositoryListEntry first = repositories.addRepository("one", one, sub);
		RepositoryListEntry second = repositories.addRepository("two", two);
		repositories.setOpen(Set.of(first), true);
		repositories.bumpRecentlyUsed(Collections.singleton(first));
		repositories.bumpRecentlyUsed(Collections.singleton(second));
		model.getCredentials().getOrCreateSettings(one);
		BackupStore states = (BackupStore) model.getBackupScheduler();
		states.setStatus(one, 3, 2, "main");
		states.setExpanded(one, true);
		states.clearPath(one);
		model.getHooks().getBounds().get("main").setBounds(800, 600, 2);
		model.getHooks().getBounds().get("main").setState(WindowMode.maximized);
		model.getHooks().getRepositoriesToReopen().saveWindows(List.of(WindowStateStore.create(ViewMode.log, Set.of(first, second), second)));
		long fetched = states.findEntry(one, false).getCreationTime();
		model.saveAll();

		AppModel restarted = start(paths);
		assertEquals(Path.of("/usr/bin/git"), restarted.getSettings().getGitSettings().getExecutable());
		assertFalse(restarted.getSettings().getProjectSettings().isShowWelcomeDialog());
		assertFalse(restarted.getSettings().isShowSetup());
		RepositoryLocator loaded = restarted.getWorkspace();
		RepositoryListEntry loadedOne = loaded.findRepository(one);
		assertEquals("one", loadedOne.getName());
		assertTrue(loadedOne.isFavorite());
		assertEquals(List.of("Work", "Sub"), names(loaded.getGroupPath(loadedOne)));
		assertTrue(loaded.getGroup(loadedOne).getParent().isExpanded());
		assertNull(loaded.getGroup(loaded.findRepository(two)));
		assertEquals(List.of(two, one), loaded.getRecentlyUsed().stream().map(r -> ((RepositoryListEntry) r).getAbsolutePath()).toList());
		assertEquals(Set.of(one), restarted.getCredentials().getRoots());
		EntryInfo state = ((BackupStore) restarted.getBackupScheduler()).findEntry(one, false);
		assertEquals(List.of(3, 2, "main", true, fetched), List.of(state.getIndex(), state.getLevel(), state.getTarget(), state.isHidden(), state.getCreationTime()));
		WindowPlacement bounds = restarted.getHooks().getBounds().get("main");
		assertEquals(List.of(800, 600, 2, WindowMode.maximized), List.of(bounds.getSize().x, bounds.getSize().y, bounds.getScale(), bounds.getState()));
		WindowState window = (WindowState) restarted.getHooks().getRepositoriesToReopen().loadWindows().iterator().next();
		assertEquals(ViewMode.log, window.getKind());
		assertEquals(Set.of(one, two), new HashSet<>(window.getRepositories()));
		assertEquals(two, window.getActiveRepository());
	}

	@Test
	void lowLevelPropertiesAreReadBackAtTheNextStart() throws Exception {
		AppPaths paths = paths(dir);
		VmOptionsFile file = new VmOptionsFile(paths, "norterex.properties", "norterex.vmoptions");
		List<String> keys = List.of("norterex.accelerators.tabCtrlI", "norterex.avatar.size", "norterex.azure.apiVersion", "norterex.i18n");
		try {
			SystemPropertyStore store = file.loadOptions();
			List<?> properties = store.collectProperties();
			((BooleanProperty) property(properties, "accelerators.tabCtrlI")).setValue(true);
			((IntegerProperty) property(properties, "avatar.size")).setValue(100);
			((StringProperty) property(properties, "azure.apiVersion")).setValue("7.1");
			store.setValue("norterex.i18n", "de");
			// as the preferences dialog applies the low-level page
			BooleanFlag changed = new BooleanFlag();
			BooleanFlag restart = new BooleanFlag();
			store.updateChangeFlags(properties, changed, restart);
			assertTrue(changed.getValue());
			// avatar.size takes effect after a restart only
			assertTrue(restart.getValue());
			store.save();
			keys.forEach(System::clearProperty);

			SystemPropertyStore restarted = file.loadOptions();
			List<?> loaded = restarted.collectProperties();
			assertTrue(((BooleanProperty) property(loaded, "accelerators.tabCtrlI")).getValue());
			assertEquals(100, ((IntegerProperty) property(loaded, "avatar.size")).getValue());
			assertEquals("7.1", property(loaded, "azure.apiVersion").getDisplayValue());
			assertEquals("de", System.getProperty("norterex.i18n"));

			// back at its default, a property leaves the file
			((BooleanProperty) property(loaded, "accelerators.tabCtrlI")).setValue(false);
			restarted.save();
			String saved = Files.readString(paths.getSettingsPath().resolve("norterex.properties"));
			assertFalse(saved.contains("tabCtrlI"), saved);
			assertTrue(saved.contains("norterex.avatar.size=100"), saved);
		}
		finally {
			keys.forEach(System::clearProperty);
			ConfigProperty.resetCache();
		}
	}

	@Test
	void propertyGivenOnTheCommandLineWinsAndIsNotSaved() throws Exception {
		AppPaths paths = paths(dir);
		Files.writeString(paths.getSettingsPath().resolve("norterex.properties"), "norterex.avatar.size=100\n");
		System.setProperty("norterex.avatar.size", "50");
		try {
			SystemPropertyStore store = new VmOptionsFile(paths, "norterex.properties", "norterex.vmoptions").loadOptions();
			assertEquals(50, ((IntegerProperty) property(store.collectProperties(), "avatar.size")).getValue());
			store.save();
			assertFalse(Files.readString(paths.getSettingsPath().resolve("norterex.properties")).contains("avatar.size"));
		}
		finally {
			System.clearProperty("norterex.avatar.size");
			ConfigProperty.resetCache();
		}
	}

	@Test
	void firstStartTakesOverTheSettingsOfTheLastVersion() throws Exception {
		Path home = dir.resolve("home");
		Path old = Files.createDirectories(home.resolve(".config/norterex/24.1"));
		Files.writeString(old.resolve("preferences.yml"), "git:\n  executable: /usr/bin/git\nlastUsedVersion: '24.1'\n");
		Files.writeString(old.resolve("repository-grouping.yml"), "structure:\n- name: old\n  path: " + dir + "\n");
		Files.writeString(old.resolve("norterex.properties"), "norterex.avatar.size=100\n");
		Files.createFile(Files.createDirectories(dir.resolve("install/lib")).resolve("norterex.jar"));

		// started as a user starts it; --help needs no window but sets the settings up first
		ProcessBuilder builder = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
			"-Duser.home=" + home, "-Dsmartboot.classSource=" + dir.resolve("install/lib/norterex.jar"),
			"-cp", System.getProperty("java.class.path"), "com.miratra.norterex.NorteRex", "--help")
			.directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("out.txt").toFile());
		builder.environment().remove("XDG_CONFIG_HOME");
		builder.environment().remove("XDG_DATA_HOME");
		Process process = builder.start();
		assertTrue(process.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, process.exitValue(), Files.readString(dir.resolve("out.txt")));

		Path settings = home.resolve(".config/norterex/25.1");
		// the saved low-level property is a system property of the new start
		assertTrue(Files.readString(settings.resolve("logs/log.txt")).contains("norterex.avatar.size=100"));
		AppModel model = start(AppPaths.createFromPaths(settings, settings, home));
		assertEquals(Path.of("/usr/bin/git"), model.getSettings().getGitSettings().getExecutable());
		assertEquals("old", model.getWorkspace().findRepository(dir).getName());
		assertEquals("24.1", model.getSettings().getUpgradedFromVersion());
	}

	@Test
	void legacyTypedUiStateIsTakenOver() throws Exception {
		AppPaths paths = paths(dir);
		Files.writeString(dir.resolve("settings/ui-state.yml"), "primitives.booleanKeys:\n- '': commitView.optionsVisible\n"
			+ "primitives.booleans.commitView.optionsVisible: true\n");
		assertTrue(start(paths).getHooks().getTreeState().getBoolean("commitView.optionsVisible", false));
	}

	@Test
	void legacyRepositoryListBecomesTheGroupTree() throws Exception {
		AppPaths paths = paths(dir);
		// groups C1 and C2 name each other as parent
		Files.writeString(paths.getSettingsPath().resolve("repositories.xml"), """
			<obj type="root">
			  <collection key="repositories" type="list">
			    <obj type="repo" id="r1"><prop key="name" type="String" value="one"/><prop key="path" type="String" value="DIR/one"/></obj>
			    <obj type="repo" id="r2"><prop key="name" type="String" value="two"/><prop key="path" type="String" value="DIR/two"/></obj>
			    <obj type="repo" id="r3"><prop key="name" type="String" value="three"/><prop key="path" type="String" value="DIR/three"/></obj>
			  </collection>
			  <collection key="groups" type="list">
			    <obj type="group" id="g1"><prop key="name" type="String" value="G"/></obj>
			    <obj type="group" id="g2"><prop key="name" type="String" value="H"/><ref key="parent" type="group" id="g1"/></obj>
			    <obj type="group" id="g3"><prop key="name" type="String" value="C1"/><ref key="parent" type="group" id="g4"/></obj>
			    <obj type="group" id="g4"><prop key="name" type="String" value="C2"/><ref key="parent" type="group" id="g3"/></obj>
			  </collection>
			  <collection key="mapping" type="list">
			    <obj type="m"><ref key="repository" type="repo" id="r1"/><ref key="group" type="group" id="g2"/></obj>
			    <obj type="m"><ref key="repository" type="repo" id="r3"/><ref key="group" type="group" id="g3"/></obj>
			  </collection>
			  <collection key="recentlyUsed" type="list"><ref type="repo" id="r2"/><ref type="repo" id="r1"/></collection>
			</obj>
			""".replace("DIR", dir.toString()));

		start(paths).saveAll();

		assertTrue(Files.exists(paths.getSettingsPath().resolve(".backup/repositories.xml")));
		assertFalse(Files.exists(paths.getSettingsPath().resolve("repositories.xml")));
		RepositoryLocator repositories = start(paths).getWorkspace();
		assertEquals(List.of("G", "H"), names(repositories.getGroupPath(repositories.findRepository(dir.resolve("one")))));
		// the cycle is broken, and the repository in it kept
		assertEquals("C1", repositories.getGroup(repositories.findRepository(dir.resolve("three"))).getName());
		assertNull(repositories.getGroup(repositories.findRepository(dir.resolve("two"))));
		assertEquals(List.of("two", "one"), names(repositories.getRecentlyUsed()));
	}

	@Test
	void legacyGroupWithoutNameIsLeftOut() throws Exception {
		AppPaths paths = paths(dir);
		Files.writeString(paths.getSettingsPath().resolve("repositories.xml"), """
			<obj type="root">
			  <collection key="repositories" type="list">
			    <obj type="repo" id="r1"><prop key="name" type="String" value="one"/><prop key="path" type="String" value="DIR/one"/></obj>
			  </collection>
			  <collection key="groups" type="list"><obj type="group" id="g1"/></collection>
			</obj>
			""".replace("DIR", dir.toString()));

		RepositoryLocator repositories = start(paths).getWorkspace();
		assertNull(repositories.getGroup(repositories.findRepository(dir.resolve("one"))));
	}

	@Test
	void removedGroupHandsItsContentToItsParent() throws Exception {
		AppPaths paths = paths(dir);
		AppModel model = start(paths);
		RepositoryLocator repositories = model.getWorkspace();
		ExpandableNode top = repositories.addGroup("Top", null);
		ExpandableNode middle = repositories.addGroup("Middle", top);
		ExpandableNode sub = repositories.addGroup("Sub", middle);
		RepositoryListEntry one = repositories.addRepository("one", dir.resolve("one"), middle);
		RepositoryListEntry two = repositories.addRepository("two", dir.resolve("two"), sub);
		RepositoryListEntry three = repositories.addRepository("three", dir.resolve("three"), middle);
		repositories.removeAll(Set.of(three), Set.of(middle));
		model.saveAll();

		RepositoryLocator loaded = start(paths).getWorkspace();
		assertEquals(List.of("Top"), names(loaded.getGroupPath(loaded.findRepository(one.getAbsolutePath()))));
		assertEquals(List.of("Top", "Sub"), names(loaded.getGroupPath(loaded.findRepository(two.getAbsolutePath()))));
		assertNull(loaded.findRepository(three.getAbsolutePath()));
		assertEquals(Set.of("Top", "Sub"), loaded.getGroups().stream().map(g -> ((ExpandableNode) g).getName()).collect(Collectors.toSet()));
	}

	private static List<String> names(Collection<?> nodes) {
		List<String> names = new ArrayList<>();
		for (Object node : nodes) {
			names.add(((NamedNode) node).getName());
		}
		return names;
	}

	private static Property property(List<?> properties, String key) {
		for (Object property : properties) {
			if (((Property) property).getKey().equals(key)) {
				return (Property) property;
			}
		}
		throw new AssertionError(key);
	}
}
