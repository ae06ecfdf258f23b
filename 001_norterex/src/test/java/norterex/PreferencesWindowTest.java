package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.CleanupMode;
import org.junit.jupiter.api.io.TempDir;

import com.miratra.norterex.ActionIds;
import com.miratra.norterex.ExternalTool;
import com.miratra.norterex.WindowTestApp;

/**
 * The Preferences dialog of the main window, run as a user runs it: each page chosen in its tree,
 * settings changed on their pages, OK pressed; the settings as the next start reads them.
 */
class PreferencesWindowTest {
	/** Shared by the tests, since the windows stay open on their repositories until the JVM ends. */
	@TempDir(cleanup = CleanupMode.NEVER)
	static Path tmp;

	private WindowTestApp app;
	private WorkTreeFrame frame;
	private Shell preferences;
	private Path repo;

	@Test
	void everyPageOpensAndChangedSettingsSurviveARestart() throws Exception {
		open("prefs");
		GlobalSettings before = app.model.getSettings();
		boolean ownSsh = before.getSshSettings().isUseOwnSshClient();
		boolean ownCredentials = before.getGitSettings().isUseOwnCredentialHelper();
		for (TreeItem item : pages()) {
			page(item.getText());
			assertTrue(find(card(), Control.class, c -> c.isVisible()).size() > 1, item.getText());
		}
		// Font and Colors shows its colour tree beside the preview, and its options, each at its size
		page("Built-in Text Editors");
		app.pumpUntil(() -> find(card(), Tree.class, t -> t.isVisible() && t.getSize().x > 50 && t.getSize().y > 50).size() == 1, 10_000);
		assertEquals(1, find(card(), Button.class, b -> b.isVisible() && label(b).startsWith("Highlight current line") && b.getSize().x > 50).size());
		// its colour names show whole
		Tree colours = find(card(), Tree.class, t -> t.isVisible()).getFirst();
		GC gc = new GC(colours);
		int name = colours.getItems()[0].getItems()[0].getBounds().x + gc.textExtent("Compact Display Separator").x;
		gc.dispose();
		assertTrue(name < colours.getClientArea().width, name + " in " + colours.getClientArea());
		// and its Actions button, whose menu holds Import, Export and Reset All, is enabled
		assertTrue(find(card(), Button.class, b -> b.isVisible() && label(b).equals("Actions")).get(0).isEnabled());
		page("Commands");
		click("Remove leading and trailing whitespace from commit message");
		page("Log");
		click("Allow to open multiple Log windows for the same repository/file");
		page("User Interface");
		Combo theme = find(card(), Combo.class, c -> Arrays.asList(c.getItems()).contains("dark")).get(0);
		theme.select(theme.indexOf("dark"));
		theme.notifyListeners(SWT.Selection, new Event());
		Combo date = find(card(), Combo.class, c -> Arrays.asList(c.getItems()).contains("yyyy-MM-dd HH:mm")).get(0);
		assertEquals(3, date.getItemCount());
		date.select(2);
		date.notifyListeners(SWT.Selection, new Event());
		page("Git Executable");
		click("Use NorteRex for authentication (ignoring your current credential.helper configuration)");
		page("Authentication");
		click(ownSsh ? "Use system SSH client" : "Use NorteRex as SSH client");
		page("Proxy");
		click("Use following proxy");
		List<Text> proxy = find(card(), Text.class, t -> t.isVisible() && t.isEnabled());
		proxy.get(0).setText("proxy.test");
		proxy.get(1).setText("3128");
		press("OK");
		app.pumpUntil(preferences::isDisposed, 30_000);

		app.model.saveAll();
		GlobalSettings after = new AppModel(new HashSet<>(), app.paths, null).getSettings();
		assertFalse(after.getActionSettings().getCommitOptions().isTrimMessage());
		assertTrue(after.getLogSettings().isAllowMultipleWindowsForSameLocation());
		assertEquals("dark", after.getUiSettings().getTheme());
		assertEquals("yyyy-MM-dd HH:mm", after.getDateFormatSettings().getPattern());
		assertNotEquals(ownCredentials, after.getGitSettings().isUseOwnCredentialHelper());
		assertNotEquals(ownSsh, after.getSshSettings().isUseOwnSshClient());
		assertEquals("proxy.test:3128", after.getProxySettings().getProxyHost() + ":" + after.getProxySettings().getPort());
	}

	@Test
	void addedRepositoriesAndChangedSettingsAreWrittenWhileTheProgramRuns() throws Exception {
		// the second addition and change are written 5 s after them too, not only at exit
		for (String name : List.of("written", "written2")) {
			open(name);
			page("Commands");
			click("Show line length guides (only useful for monospaced-font)");
			boolean guides = find(card(), Button.class, b -> label(b).startsWith("Show line length guides")).get(0).getSelection();
			press("OK");
			app.pumpUntil(preferences::isDisposed, 30_000);
			Path settings = app.paths.getSettingsPath();
			app.pumpUntil(() -> read(settings.resolve("repositories.yml")).contains("- " + repo)
				&& read(settings.resolve("preferences.yml")).contains("messageLineLimits: true") == guides, 20_000);
		}
	}

	@Test
	void lowLevelTrueFalsePropertyShowsItsRadiosOneBelowTheOther() throws Exception {
		open("lowlevel");
		press("Cancel");
		// Low-level Properties edits a true/false property in this dialog (PropertyBinder.modifyItem)
		new PropertyEditDialog(new BooleanProperty("test.flag", "A true/false property", false, false, List.of(), true, false, false), frame.getShellScope()).show(new PropertyEditCallback(null, () -> { }));
		Shell edit = HostingAccountsWindowTest.shell(app, "Edit Property");
		List<Button> radios = find(edit, Button.class, b -> (b.getStyle() & SWT.RADIO) != 0);
		// "false" in the row below "true", and one of them selected
		app.pumpUntil(() -> radios.get(0).getSize().y > 0, 10_000);
		assertTrue(radios.get(1).getLocation().y >= radios.get(0).getLocation().y + radios.get(0).getSize().y);
		assertEquals(1, radios.stream().filter(Button::getSelection).count());
		find(edit, Button.class, b -> label(b).equals("Cancel")).get(0).notifyListeners(SWT.Selection, new Event());
	}

	@Test
	void diffToolsAddedFromCommandLineAndOnTheirPageShowThereAndCompareAFile() throws Exception {
		Path tool = tmp.resolve("tool.sh");
		Files.writeString(tool, "#!/bin/sh\ncat \"$1\" \"$2\" > \"$0.out\"\n");
		tool.toFile().setExecutable(true);
		// --add-tool handed to the running application, as its command server hands it on
		String args = String.join("\n", "type=diff", "pattern=*.txt", "command=/bin/true", "parameters=${leftFile} ${rightFile}");
		new AddToolCommand(app().model).readParams(null, new ByteArrayInputStream(args.getBytes()));
		open("tools");
		page("Diff Tools");
		// the Diff Tools page's table, a row a rule, lists the tool first
		Predicate<Table> listed = t -> t.isVisible() && t.getItemCount() == 2
			&& t.getItem(0).getData() instanceof ExternalFileCompareRule rule && rule.getCommand().getCommand().equals("/bin/true");
		app.pumpUntil(() -> find(card(), Table.class, listed).size() == 1, 10_000);
		Table rules = find(card(), Table.class, listed).get(0);
		// a second one added with the page's button, ahead of the first as the selected row's place
		rules.setSelection(0);
		rules.notifyListeners(SWT.Selection, new Event());
		Button addButton = find((Composite) card().getCurrentCard(), Button.class, b -> label(b).equals(UiStrings.ellipsize("Add"))).get(0);
		addButton.notifyListeners(SWT.Selection, new Event());
		Shell add = HostingAccountsWindowTest.shell(app, "Add external diff tool");
		List<Text> fields = find(add, Text.class, t -> true);
		fields.get(0).setText("*.txt");
		Button external = find(add, Button.class, b -> label(b).startsWith("External diff tool")).get(0);
		external.setSelection(true);
		external.notifyListeners(SWT.Selection, new Event());
		fields.get(1).setText(tool.toString());
		fields.get(2).setText("${leftFile} ${rightFile}");
		Button ok = find(add, Button.class, b -> label(b).equals("OK")).get(0);
		// the password store's notice, shown over the dialog meanwhile, closed first
		app.pumpUntil(() -> {
			HostingAccountsWindowTest.dismissNotice(app);
			return ok.isEnabled();
		}, 10_000);
		ok.notifyListeners(SWT.Selection, new Event());
		app.pumpUntil(() -> rules.getItemCount() == 3, 10_000);
		press("OK");
		app.pumpUntil(preferences::isDisposed, 30_000);
		GitOpsFixture.write(repo, "a.txt", "changed\n");
		CompareWindowTest.selectFile(app, frame, "/a.txt");
		Action compare = frame.actionBindings.getMainRegistry().getAction(ActionIds.showChanges);
		app.pumpUntil(compare::isEnabled, 30_000);
		compare.run();
		Path out = tmp.resolve("tool.sh.out");
		app.pumpUntil(() -> Files.exists(out) && read(out).equals("a\nchanged\n"), 30_000);
	}

	@Test
	void conflictSolverAndToolsPagesShowTheirListsAcrossThePage() throws Exception {
		open("solvers");
		for (String name : List.of("Conflict Solvers", "Tools")) {
			page(name);
			// the page's list, filled from the settings, takes the page's width beside its buttons
			app.pumpUntil(() -> find(card(), Table.class, t -> t.isVisible() && t.getItemCount() > 0 && t.getSize().x > card().getSize().x / 2).size() == 1, 10_000);
		}
		// a tool added with the Tools page's button, its default parameters ${filePath} accepted
		Table tools = find(card(), Table.class, t -> t.isVisible() && t.getItemCount() > 0).get(0);
		int count = tools.getItemCount();
		find((Composite) card().getCurrentCard(), Button.class, b -> label(b).equals(UiStrings.ellipsize("Add"))).get(0).notifyListeners(SWT.Selection, new Event());
		Shell add = HostingAccountsWindowTest.shell(app, "Add external tool");
		List<Text> fields = find(add, Text.class, t -> t.isVisible());
		fields.get(0).setText("Echo");
		// the command, in the field before the arguments
		fields.get(fields.indexOf(find(add, Text.class, t -> t.getText().equals("${filePath}")).get(0)) - 1).setText("/bin/echo");
		Button ok = find(add, Button.class, b -> label(b).equals("OK")).get(0);
		app.pumpUntil(() -> {
			HostingAccountsWindowTest.dismissNotice(app);
			return ok.isEnabled();
		}, 10_000);
		ok.notifyListeners(SWT.Selection, new Event());
		app.pumpUntil(() -> tools.getItemCount() == count + 1, 10_000);
		press("Cancel");
		app.pumpUntil(preferences::isDisposed, 30_000);
	}

	@Test
	void okAfterAConflictSolverWasClosedAppliesTheSettings() throws Exception {
		repo = GitOpsFixture.divergedRepo(tmp.resolve("solver"));
		GitOpsFixture.gitRaw(repo, 1, "merge", "-q", "side");
		app = WindowTestApp.get();
		HostingAccountsWindowTest.plainPasswordStore(app);
		frame = assertInstanceOf(WorkTreeFrame.class, app.open(repo));
		// the Conflict Solver opened on the conflicting file and closed unresolved: its panes are disposed
		Action solve = frame.actionBindings.getMainRegistry().getAction(ActionIds.conflictSolver);
		app.pumpUntil(() -> {
			CompareWindowTest.selectFile(app, frame, "/a.txt");
			return solve.isEnabled();
		}, 30_000);
		solve.run();
		Shell window = HostingAccountsWindowTest.shell(app, "[a.txt] - Conflict Solver");
		Field editor = ConflictSolverWindow.class.getDeclaredField("mergeEditor");
		editor.setAccessible(true);
		HighlightContext merge = (HighlightContext) editor.get(app.context.getFrameManager().getFrames().stream()
			.filter(f -> f instanceof ConflictSolverDialog d && d.getShell() == window).findFirst().orElseThrow());
		app.pumpUntil(merge::hasUnresolvedConflict, 10_000);
		window.close();
		HostingAccountsWindowTest.press(app, HostingAccountsWindowTest.shell(app, "Unresolved Conflicts"), "Close");
		// OK refreshes the text panes still registered, no longer the closed solver's
		okInPreferences();
	}

	@Test
	void okAfterAFileCompareWasClosedAppliesTheSettings() throws Exception {
		app = WindowTestApp.get();
		HostingAccountsWindowTest.plainPasswordStore(app);
		repo = GitOpsFixture.repo(tmp, "compare");
		GitOpsFixture.write(repo, "a.txt", "a\nb\n");
		frame = assertInstanceOf(WorkTreeFrame.class, app.open(repo));
		// File Compare opened on the modified file and closed: its two panes are disposed
		CompareWindowTest.selectFile(app, frame, "/a.txt");
		Action show = frame.actionBindings.getMainRegistry().getAction(ActionIds.showChanges);
		app.pumpUntil(show::isEnabled, 30_000);
		show.run();
		Shell window = HostingAccountsWindowTest.shell(app, "[a.txt] - File Compare");
		window.close();
		app.pumpUntil(window::isDisposed, 10_000);
		// OK refreshes the text panes still registered, no longer the closed compare's
		okInPreferences();
	}

	@Test
	void shortcutChangedOnItsPageOpensItsCommand() throws Exception {
		open("keys");
		// a Log window, open meanwhile, takes the changed shortcut too
		int frames = app.context.getFrameManager().getFrames().size();
		app.offUi(() -> app.context.getRepositoryOpener().handleUrl(repo.toString(), new ExternalTool(TaskKind.log, repo.toString(), null)));
		app.pumpUntil(() -> app.context.getFrameManager().getFrames().size() > frames, 30_000);
		LogPanel log = (LogPanel) app.context.getFrameManager().getFrames().stream().skip(frames).findFirst().orElseThrow();
		page("Keyboard Shortcuts");
		List<Text> texts = find((Composite) card().getCurrentCard(), Text.class, t -> true);
		Table commands = find((Composite) card().getCurrentCard(), Table.class, t -> true).get(0);
		texts.get(0).setText("Preferences");
		app.pumpUntil(() -> commands.getItemCount() == 1, 10_000);
		// the row clicked once the filter has settled and the dialog takes input: the shortcut field takes keys
		app.pumpUntil(() -> {
			HostingAccountsWindowTest.dismissNotice(app);
			commands.setSelection(0);
			commands.notifyListeners(SWT.Selection, new Event());
			return texts.get(1).isEnabled();
		}, 10_000);
		// Ctrl+Shift+F8 pressed in the shortcut field, then in the main window
		texts.get(1).notifyListeners(SWT.KeyDown, ctrlShiftF8());
		press("Assign");
		press("OK");
		app.pumpUntil(preferences::isDisposed, 30_000);
		frame.getShell().notifyListeners(SWT.KeyDown, ctrlShiftF8());
		preferences = HostingAccountsWindowTest.shell(app, "Preferences");
		press("Cancel");
		app.pumpUntil(preferences::isDisposed, 30_000);
		// the Log window's Edit menu shows the new key, which opens Preferences from there too
		Field actions = LogPanel.class.getDeclaredField("actions");
		actions.setAccessible(true);
		Action action = ((LogActions) actions.get(log)).getActionMap().getAction(ActionIds.preferences);
		assertEquals(frame.actionBindings.getMainRegistry().getAction(ActionIds.preferences).getKeyStroke(), action.getKeyStroke());
		log.getShell().notifyListeners(SWT.KeyDown, ctrlShiftF8());
		preferences = HostingAccountsWindowTest.shell(app, "Preferences");
		press("Cancel");
		app.pumpUntil(preferences::isDisposed, 30_000);
	}

	@Test
	void toolbarConfiguredShowsTheAddedCommand() throws Exception {
		app = WindowTestApp.get();
		HostingAccountsWindowTest.plainPasswordStore(app);
		frame = assertInstanceOf(WorkTreeFrame.class, app.open(GitOpsFixture.repo(tmp, "toolbar")));
		Action configure = frame.actionBindings.getMainRegistry().getAction(ActionIds.configureToolbar);
		app.pumpUntil(configure::isEnabled, 30_000);
		configure.run();
		preferences = HostingAccountsWindowTest.shell(app, "Configure Toolbar");
		Table available = find(preferences, Table.class, t -> true).get(0);
		// the virtual table's rows, filled as showing them fills them
		Arrays.stream(available.getItems()).forEach(TableItem::getText);
		available.setSelection(Arrays.stream(available.getItems()).filter(i -> ((TreeEntry) i.getData()).target == ActionIds.branchAddTag).findFirst().orElseThrow());
		available.notifyListeners(SWT.Selection, new Event());
		press("Add >>");
		press("OK");
		app.pumpUntil(preferences::isDisposed, 30_000);
		app.pumpUntil(() -> find(frame.getShell(), Toolbar.class, t -> t.items.stream()
			.anyMatch(i -> i instanceof ActionItem item && "Add Tag...".equals(item.action.getText()))).size() == 1, 10_000);
	}

	private static Event ctrlShiftF8() {
		Event key = new Event();
		key.keyCode = SWT.F8;
		key.stateMask = SWT.CTRL | SWT.SHIFT;
		return key;
	}

	private WindowTestApp app() throws Exception {
		return app = WindowTestApp.get();
	}

	private static String read(Path file) {
		try {
			return Files.readString(file);
		}
		catch (Exception e) {
			return "";
		}
	}

	private void open(String name) throws Exception {
		app = WindowTestApp.get();
		HostingAccountsWindowTest.plainPasswordStore(app);
		repo = GitOpsFixture.repo(tmp, name);
		frame = assertInstanceOf(WorkTreeFrame.class, app.open(repo));
		Action action = frame.actionBindings.getMainRegistry().getAction(ActionIds.preferences);
		app.pumpUntil(action::isEnabled, 30_000);
		action.run();
		preferences = HostingAccountsWindowTest.shell(app, "Preferences");
	}

	/** The pages of the dialog's tree, all expanded. */
	private List<TreeItem> pages() {
		Tree tree = find(preferences, Tree.class, t -> true).get(0);
		List<TreeItem> items = new ArrayList<>();
		ArrayDeque<TreeItem> todo = new ArrayDeque<>(Arrays.asList(tree.getItems()));
		while (!todo.isEmpty()) {
			TreeItem item = todo.poll();
			items.add(item);
			todo.addAll(Arrays.asList(item.getItems()));
		}
		return items;
	}

	/** Shows the page as a click on its tree item does. */
	private void page(String name) {
		Tree tree = find(preferences, Tree.class, t -> true).get(0);
		TreeItem item = pages().stream().filter(i -> i.getText().equals(name)).findFirst().orElseThrow();
		boolean shown = tree.getSelectionCount() == 1 && tree.getSelection()[0] == item;
		Control before = card().getCurrentCard();
		tree.setSelection(item);
		Event click = new Event();
		click.item = item;
		tree.notifyListeners(SWT.Selection, click);
		app.pumpUntil(() -> shown || card().getCurrentCard() != before, 10_000);
	}

	private CardPanel card() {
		return find(preferences, CardPanel.class, c -> true).get(0);
	}

	/** Clicks the check box or radio button of that label on the shown page. */
	private void click(String label) {
		Button button = find(card(), Button.class, b -> b.isVisible() && label(b).equals(label)).get(0);
		if ((button.getStyle() & SWT.RADIO) != 0) {
			for (Control sibling : button.getParent().getChildren()) {
				if (sibling instanceof Button other && (other.getStyle() & SWT.RADIO) != 0) {
					other.setSelection(false);
				}
			}
			button.setSelection(true);
		}
		else {
			button.setSelection(!button.getSelection());
		}
		button.notifyListeners(SWT.Selection, new Event());
	}

	/** Opens Preferences from the main window and presses OK, which refreshes every registered text pane. */
	private void okInPreferences() {
		Action action = frame.actionBindings.getMainRegistry().getAction(ActionIds.preferences);
		app.pumpUntil(action::isEnabled, 30_000);
		action.run();
		preferences = HostingAccountsWindowTest.shell(app, "Preferences");
		press("OK");
		app.pumpUntil(preferences::isDisposed, 30_000);
	}

	private void press(String label) {
		Button button = find(preferences, Button.class, b -> label(b).equals(label)).get(0);
		app.pumpUntil(button::isEnabled, 10_000);
		button.notifyListeners(SWT.Selection, new Event());
	}

	private static String label(Button button) {
		return button.getText().replace("&", "");
	}

	private static <T extends Control> List<T> find(Composite parent, Class<T> type, java.util.function.Predicate<T> filter) {
		return HostingAccountsWindowTest.find(parent, type, filter);
	}
}
