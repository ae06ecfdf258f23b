package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Set;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.CleanupMode;
import org.junit.jupiter.api.io.TempDir;

import com.miratra.norterex.ActionIds;
import com.miratra.norterex.WindowTestApp;

/**
 * The jobs of the main window's repositories view, run from its menu and context menu as a user
 * runs them, on repositories made for each test; a local bare repository stands in for a server.
 */
class RepositoriesViewTest {
	// the window goes on reading the repositories that it shows after the test
	@TempDir(cleanup = CleanupMode.NEVER)
	Path dir;
	WindowTestApp app;
	WorkTreeFrame frame;
	RepositoryLocator list;

	@BeforeEach
	void openWindow() throws Exception {
		app = WindowTestApp.get();
		// the first start's note on the password store stays away, as once it has been shown
		app.model.getSettings().setWarnForMissingMasterPassword(false);
		Path repo = GitOpsFixture.repo(dir, "main-repo");
		frame = (WorkTreeFrame) app.open(repo);
		list = frame.getRepositoryController().getRepositoryLocator();
		for (Shell shell : app.display.getShells()) {
			if (shell.isVisible() && "Password Store".equals(shell.getText())) {
				press(shell, "OK");
			}
		}
	}

	@Test
	void addExistingRepository() throws Exception {
		Path other = GitOpsFixture.repo(dir, "other");
		addOrCreate(other);
		app.pumpUntil(() -> find(other) != null && frame.getSelection().contains(find(other)), 30_000);
	}

	@Test
	void createNewRepository() throws Exception {
		Path created = dir.resolve("created");
		addOrCreate(created);
		press(dialog("Add or Create Repository", "Initialize"), "Initialize");
		app.pumpUntil(() -> find(created) != null && Files.isDirectory(created.resolve(".git/refs")), 30_000);
	}

	@Test
	void addingFolderThatIsNoRepositoryAsksAndChangesNothing() throws Exception {
		Path folder = Files.createDirectories(dir.resolve("plain"));
		Files.writeString(folder.resolve("f.txt"), "f\n");
		addOrCreate(folder);
		press(dialog("Add or Create Repository", "Initialize"), "Cancel");
		press(dialog("Add or Create Repository", "OK"), "Cancel");
		assertFalse(Files.exists(folder.resolve(".git")));
		assertEquals(null, find(folder));
	}

	@Test
	void cloneFromBareRepositoryByPathAndFileUrl() throws Exception {
		Path bare = dir.resolve("server.git");
		GitOpsFixture.git(dir, "clone", "-q", "--bare", dir.resolve("main-repo").toString(), bare.toString());
		for (String url : new String[] {bare.toString(), bare.toUri().toString()}) {
			Path target = dir.resolve(url.startsWith("file:") ? "by-url" : "by-path");
			Shell wizard = startClone(url, target);
			press(wizard, "Finish");
			// the program writes the clone's settings after git has checked it out
			app.pumpUntil(() -> find(target) != null && Files.exists(target.resolve("a.txt")) && remotes(target).startsWith("origin\t" + url + " (fetch)"), 60_000);
		}
	}

	@Test
	void cloneSkippingFilesOfTwoGigabytesOrMore() throws Exception {
		Path bare = dir.resolve("server.git");
		GitOpsFixture.git(dir, "clone", "-q", "--bare", dir.resolve("main-repo").toString(), bare.toString());
		Path target = dir.resolve("partial");
		Shell wizard = startClone(bare.toUri().toString(), target);
		press(wizard, "< Back");
		Button skip = (Button) find(wizard, c -> c instanceof Button b && b.isVisible() && b.getText().replace("&", "").startsWith("Skip large files"));
		skip.setSelection(true);
		skip.notifyListeners(SWT.Selection, new Event());
		// the size field, in MB, is the one taking five digits
		((Text) find(wizard, c -> c instanceof Text t && t.isVisible() && t.getTextLimit() == 5)).setText("2048");
		press(wizard, "Next >");
		press(wizard, "Finish");
		app.pumpUntil(() -> find(target) != null && Files.exists(target.resolve("a.txt")), 60_000);
		assertEquals("blob:limit=2147483648", GitOpsFixture.git(target, "config", "remote.origin.partialclonefilter"));
	}

	@Test
	void cloneWizardShowsItsOptionsAndStepsWhole() throws Exception {
		Path bare = dir.resolve("server.git");
		GitOpsFixture.git(dir, "clone", "-q", "--bare", dir.resolve("main-repo").toString(), bare.toString());
		Shell wizard = startClone(bare.toString(), dir.resolve("whole"));
		// Selection: "Fetch all commits" above its depth row, whose "commits" follows the field
		Control all = find(wizard, c -> c instanceof Button b && b.getText().replace("&", "").equals("Fetch all commits"));
		Control latest = find(wizard, c -> c instanceof Label l && l.getText().replace("&", "").equals("Fetch only the latest"));
		Control commits = find(wizard, c -> c instanceof Label l && l.getText().equals("commits"));
		assertTrue(all.getBounds().y + all.getBounds().height <= latest.getBounds().y, all.getBounds() + " " + latest.getBounds());
		assertEquals(latest.getBounds().y + latest.getBounds().height / 2, commits.getBounds().y + commits.getBounds().height / 2, 2);
		// the steps at the left show the current one, in bold, whole
		StepsPanel steps = (StepsPanel) find(wizard, c -> c instanceof StepsPanel);
		assertTrue(steps.getSize().x >= steps.computeSize(SWT.DEFAULT, SWT.DEFAULT).x, steps.getSize() + " " + steps.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		// back on the first page, its description shows whole, in its own two lines
		press(wizard, "< Back");
		press(wizard, "< Back");
		Label description = (Label) find(wizard, c -> c instanceof Label l && l.getText().startsWith("Specify the repository"));
		Rectangle shown = description.getBounds();
		assertEquals(description.computeSize(SWT.DEFAULT, SWT.DEFAULT).y, description.computeSize(shown.width, SWT.DEFAULT).y, shown + " " + description.getText());
		assertTrue(shown.height >= description.computeSize(shown.width, SWT.DEFAULT).y, shown + " " + description.getText());
		press(wizard, "Cancel");
	}

	@Test
	void cloningIntoFolderThatIsNotEmptyShowsMessageAndChangesNothing() throws Exception {
		Path bare = dir.resolve("server.git");
		GitOpsFixture.git(dir, "clone", "-q", "--bare", dir.resolve("main-repo").toString(), bare.toString());
		Path target = Files.createDirectories(dir.resolve("busy"));
		Files.writeString(target.resolve("f.txt"), "f\n");
		Shell wizard = startClone(bare.toString(), target);
		press(wizard, "Finish");
		press(dialog(null, "OK"), "OK");
		assertEquals(Set.of(target.resolve("f.txt")), Set.copyOf(Files.list(target).toList()));
		assertEquals(null, find(target));
	}

	@Test
	void openAndCloseRepository() throws Exception {
		Path other = GitOpsFixture.repo(dir, "other");
		RepositoryListEntry added = list.addRepository("other", other);
		select(added);
		run(ActionIds.repositoryOpen);
		app.pumpUntil(() -> frame.getSelection().contains(added), 30_000);
		run(ActionIds.repositoryClose);
		app.pumpUntil(() -> !frame.getSelection().contains(added), 30_000);
	}

	@Test
	void branchesAndJournalShowAddedRepositoryUntilItIsClosed() throws Exception {
		Path other = GitOpsFixture.repo(dir, "other");
		BranchPanel branches = (BranchPanel) field(frame, "branchPanel");
		JournalPanel journal = (JournalPanel) field(frame, "outgoingView");
		addOrCreate(other);
		app.pumpUntil(() -> branches.getSelectedBranch() != null && branches.getSelectedBranch().getSource().getRootPath().equals(other)
			&& !journal.getGraph().getItems().isEmpty(), 30_000);
		run(ActionIds.repositoryClose);
		app.pumpUntil(() -> branches.getSelectedBranch() == null, 30_000);
	}

	@Test
	void renameAndRemoveRepositories() throws Exception {
		RepositoryListEntry first = list.addRepository("first", GitOpsFixture.repo(dir, "first"));
		RepositoryListEntry second = list.addRepository("second", GitOpsFixture.repo(dir, "second"));
		select(second);
		select(first);
		run(ActionIds.repositoryRename);
		Shell rename = dialog(null, "Rename");
		setText(rename, Text.class, "renamed");
		press(rename, "Rename");
		assertEquals("renamed", first.getName());
		assertEquals("second", second.getName());
		select(second);
		run(ActionIds.repositoryRemove);
		press(dialog(null, "Remove"), "Remove");
		assertEquals(null, find(second.getAbsolutePath()));
		assertEquals(first, find(first.getAbsolutePath()));
	}

	@Test
	void groupsAddRenameMoveAndRemove() throws Exception {
		RepositoryListEntry member = list.addRepository("member", GitOpsFixture.repo(dir, "member"));
		select(member);
		contextMenu("Move To", "New Group...");
		Shell add = dialog("Add Group", "Add");
		setText(add, Text.class, "team");
		press(add, "Add");
		ExpandableNode team = list.getGroup(member);
		assertEquals("team", team.getName());
		select(team);
		run(ActionIds.repositoryRename);
		Shell rename = dialog(null, "Rename");
		setText(rename, Text.class, "crew");
		press(rename, "Rename");
		assertEquals("crew", team.getName());
		RepositoryListEntry second = list.addRepository("second", GitOpsFixture.repo(dir, "second"));
		select(second);
		contextMenu("Move To", "Group 'crew'");
		assertEquals(team, list.getGroup(second));
		select(team);
		run(ActionIds.repositoryRemove);
		press(dialog(null, "Remove"), "Remove");
		assertFalse(list.getGroups().contains(team));
		assertEquals(null, list.getGroup(member));
		assertEquals(null, list.getGroup(second));
	}

	// The window's own ways in: its actions, its dialogs and the repositories view's context menu

	private void addOrCreate(Path path) {
		run(ActionIds.repositoryAdd);
		Shell dialog = dialog("Add or Create Repository", "OK");
		setText(dialog, Combo.class, path.toString());
		press(dialog, "OK");
	}

	/** Runs the Clone wizard up to its last page, with the target's parent and name entered. */
	private Shell startClone(String url, Path target) {
		run(ActionIds.repositoryClone);
		Shell wizard = dialog("Clone", "Next >");
		setText(wizard, Combo.class, url);
		press(wizard, "Next >");
		// the selection page, once the branches of the repository have been read
		app.pumpUntil(() -> find(wizard, c -> c instanceof Combo combo && combo.isVisible() && combo.getText().equals("main")) != null, 30_000);
		press(wizard, "Next >");
		app.pumpUntil(() -> button(wizard, "Finish") != null, 30_000);
		setText(wizard, Combo.class, target.getParent().toString());
		setText(wizard, Text.class, target.getFileName().toString());
		// the page checks its input later and shows the result in Clone Into
		app.pumpUntil(() -> find(wizard, c -> c instanceof Text text && text.isVisible() && text.getText().equals(target.toString())) != null, 30_000);
		return wizard;
	}

	private void run(ActionEvent id) {
		frame.actionBindings.getPeerRegistry().getAction(id).run();
	}

	private void select(NamedNode node) {
		frame.treeController.tree.selectItems(Set.of(node));
	}

	/** Opens the repositories view's context menu on its selection and clicks down the path. */
	private void contextMenu(String... path) {
		Tree tree = frame.treeController.tree.getTreeView().getTree();
		Menu[] shown = new Menu[1];
		Listener onShow = event -> shown[0] = shown[0] == null && event.widget instanceof Menu menu ? menu : shown[0];
		app.display.addFilter(SWT.Show, onShow);
		Rectangle row = tree.getSelection()[0].getBounds();
		Event detect = new Event();
		detect.x = tree.toDisplay(row.x + 2, row.y + 2).x;
		detect.y = tree.toDisplay(row.x + 2, row.y + 2).y;
		tree.notifyListeners(SWT.MenuDetect, detect);
		app.pumpUntil(() -> shown[0] != null, 10_000);
		app.display.removeFilter(SWT.Show, onShow);
		Menu menu = shown[0];
		for (String label : path) {
			MenuItem item = Arrays.stream(menu.getItems()).filter(i -> i.getText().replace("&", "").startsWith(label)).findFirst().orElseThrow();
			if (item.getMenu() != null) {
				menu = item.getMenu();
				menu.notifyListeners(SWT.Show, new Event());
			}
			else {
				item.notifyListeners(SWT.Selection, new Event());
			}
		}
		shown[0].setVisible(false);
		while (app.display.readAndDispatch()) {
			// the events of the closing menu
		}
	}

	/** The dialog with the title, or any dialog, once it shows a button with the label. */
	private Shell dialog(String title, String button) {
		Shell[] found = new Shell[1];
		app.pumpUntil(() -> {
			for (Shell shell : app.display.getShells()) {
				if (!shell.isDisposed() && shell.isVisible() && (title == null || title.equals(shell.getText())) && button(shell, button) != null) {
					found[0] = shell;
				}
			}
			return found[0] != null;
		}, 30_000);
		return found[0];
	}

	private void press(Shell shell, String label) {
		app.pumpUntil(() -> button(shell, label).isEnabled(), 30_000);
		button(shell, label).notifyListeners(SWT.Selection, new Event());
		while (app.display.readAndDispatch()) {
			// the events that the press posted
		}
	}

	private Button button(Composite parent, String label) {
		return (Button) find(parent, c -> c instanceof Button b && b.isVisible() && b.getText().replace("&", "").equals(label));
	}

	/** Types into the first field of the type that the dialog shows. */
	private void setText(Composite parent, Class<? extends Control> type, String text) {
		Control control = find(parent, c -> type.isInstance(c) && c.isVisible());
		if (control instanceof Combo combo) {
			combo.setText(text);
		}
		else {
			((Text) control).setText(text);
		}
	}

	private static Control find(Composite parent, Predicate<Control> test) {
		for (Control child : parent.getChildren()) {
			if (test.test(child)) {
				return child;
			}
			if (child instanceof Composite composite) {
				Control found = find(composite, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private RepositoryListEntry find(Path path) {
		for (RepositoryListEntry repository : (Set<RepositoryListEntry>) list.getRepositories()) {
			if (repository.getAbsolutePath().equals(path)) {
				return repository;
			}
		}
		return null;
	}

	private static Object field(Object owner, String name) throws ReflectiveOperationException {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	private static String remotes(Path repository) {
		try {
			return GitOpsFixture.git(repository, "remote", "-v");
		}
		catch (Throwable notYet) {
			return "";
		}
	}
}
