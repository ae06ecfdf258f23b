package norterex;

import static com.miratra.norterex.WindowTestApp.find;
import static norterex.GitOpsFixture.git;
import static norterex.GitOpsFixture.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.CleanupMode;
import org.junit.jupiter.api.io.TempDir;

import com.miratra.norterex.ActionIds;
import com.miratra.norterex.WindowTestApp;

/**
 * The files view of the main window: the state it shows for each kind of file, its filters, and
 * its actions on the files selected in it, run as its context menu runs them, with their dialogs
 * answered.
 */
class FilesViewTest {
	/** One folder for the class: the windows of earlier tests keep showing their repositories. */
	@TempDir(cleanup = CleanupMode.NEVER)
	static Path dir;
	private static int repositories;
	private WindowTestApp app;
	private WorkTreeFrame frame;

	/** A repository on main with a.txt in its first commit and b.txt, c.txt in its second. */
	private Path repo() throws Exception {
		Path repo = GitOpsFixture.repo(dir, "repo" + ++repositories);
		write(repo, "b.txt", "b\n");
		write(repo, "c.txt", "c\n");
		GitOpsFixture.commit(repo, "second");
		return repo;
	}

	/** Opens the repository in the main window once git's status is as given. */
	private void open(Path repo, String status) throws Exception {
		assertEquals(status, git(repo, "status", "--porcelain"));
		app = WindowTestApp.get();
		app.model.getSettings().setWarnForMissingMasterPassword(false);
		frame = (WorkTreeFrame) app.open(repo);
		app.pumpUntil(() -> rows("WtTable") + rows("IndexTable") > 0, 30_000);
	}

	@AfterEach
	void closeDialogs() {
		for (Shell shell : app.display.getShells()) {
			if (shell.getParent() != null) {
				shell.dispose();
			}
		}
	}

	/** The files that the working tree or index table lists, each with the state it shows. */
	private String shown(String table) {
		focus(table);
		StringBuilder shown = new StringBuilder();
		for (Object row : frame.treeController.treeModel.getItems()) {
			TextComparator state = table.equals("WtTable") ? new WorkingTreeComparator("State") : new IndexStateColumn("State");
			shown.append(shown.isEmpty() ? "" : ", ").append(((NodeInfo) row).getPath().getName()).append('=').append(state.toText(row));
		}
		return shown.toString();
	}

	private int rows(String table) {
		return table(table).getItemCount();
	}

	private Table table(String table) {
		return find(frame.getShell(), Table.class, t -> table.equals(t.getData("focus.subid")));
	}

	/** Gives the table the focus, so that the files view's actions work on its rows. */
	private Table focus(String table) {
		Table control = table(table);
		control.notifyListeners(SWT.FocusIn, new Event());
		return control;
	}

	/** The user clicks the files in the table, the further ones with Ctrl held. */
	private void select(String table, String... names) {
		Table control = focus(table);
		List<?> rows = frame.treeController.treeModel.getItems();
		int[] selected = new int[names.length];
		for (int i = 0; i < names.length; i++) {
			String name = names[i];
			selected[i] = rows.indexOf(rows.stream().filter(r -> ((NodeInfo) r).getPath().getName().equals(name)).findFirst().orElseThrow());
		}
		control.setSelection(selected);
		control.notifyListeners(SWT.Selection, new Event());
	}

	/** Runs the action, as its item in the files view's context menu does, once the selection enables it. */
	private void run(ActionEvent id) {
		Action action = frame.actionBindings.getMainRegistry().findAction(id);
		app.pumpUntil(action::isEnabled, 30_000);
		action.run();
	}

	private void pumpUntilStatus(Path repo, String status) throws Exception {
		try {
			app.pumpUntil(() -> {
				try {
					// without the index's lock, which the window's git takes meanwhile
					return git(repo, "--no-optional-locks", "status", "--porcelain").equals(status);
				}
				catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}, 30_000);
		}
		catch (AssertionError timedOut) {
			assertEquals(status, git(repo, "status", "--porcelain"));
		}
	}

	/** The dialog with the title, once it shows. */
	private Shell dialog(String title) {
		Shell[] found = new Shell[1];
		app.pumpUntil(() -> {
			for (Shell shell : app.display.getShells()) {
				if (!shell.isDisposed() && shell.isVisible() && shell.getText().trim().equals(title)) {
					found[0] = shell;
				}
			}
			return found[0] != null;
		}, 30_000);
		return found[0];
	}

	private void press(Shell dialog, String label) {
		Button button = find(dialog, Button.class, b -> b.isVisible() && b.getText().replace("&", "").equals(label));
		app.pumpUntil(button::isEnabled, 30_000);
		if ((button.getStyle() & SWT.RADIO) != 0) {
			button.setSelection(true);
		}
		button.notifyListeners(SWT.Selection, new Event());
	}

	@SuppressWarnings("unchecked")
	@Test
	void statesOfEachKindOfFileAndTheFilters() throws Exception {
		Path repo = repo();
		write(repo, "d.txt", "d\n");
		write(repo, "e.txt", "e\n");
		write(repo, "f.txt", "f\n");
		write(repo, ".gitignore", "*.log\n");
		GitOpsFixture.commit(repo, "third");
		write(repo, "a.txt", "a2\n");
		write(repo, "n.txt", "n\n");
		git(repo, "add", "n.txt");
		git(repo, "rm", "-q", "b.txt");
		Files.delete(repo.resolve("c.txt"));
		git(repo, "mv", "d.txt", "d2.txt");
		write(repo, "u.txt", "u\n");
		write(repo, "x.log", "x\n");
		git(repo, "update-index", "--assume-unchanged", "e.txt");
		git(repo, "update-index", "--skip-worktree", "f.txt");
		open(repo, " M a.txt\nD  b.txt\n D c.txt\nR  d.txt -> d2.txt\nA  n.txt\n?? u.txt");

		assertEquals("a.txt=Modified, c.txt=Missing, u.txt=Untracked", shown("WtTable"));
		assertEquals("b.txt=Removed, d.txt=Rename source, d2.txt=Renamed, n.txt=Added", shown("IndexTable"));
		for (ActionEvent filter : List.of(ActionIds.viewUnversioned, ActionIds.viewUnversioned, ActionIds.viewUnchanged, ActionIds.viewUnchanged,
				ActionIds.viewIgnored, ActionIds.viewUnchangedAssumed, ActionIds.viewSkipped)) {
			run(filter);
		}
		assertEquals("a.txt=Modified, c.txt=Missing, e.txt=Unchanged (Assumed and Actually), f.txt=Skipped, u.txt=Untracked, x.log=Ignored", shown("WtTable"));
		find(frame.getShell(), Text.class, t -> "File Filter".equals(t.getMessage())).setText("d2");
		app.pumpUntil(() -> rows("WtTable") == 0, 30_000);
		assertEquals("d2.txt=Renamed", shown("IndexTable"));
	}

	@Test
	void nameColumnStartsAtItsWidthAndKeepsOneSetByHandAfterARefresh() throws Exception {
		Path repo = repo();
		write(repo, "a.txt", "a2\n");
		open(repo, " M a.txt");
		TableColumn name = table("WtTable").getColumn(0);
		assertEquals("Name", name.getText());
		app.pumpUntil(() -> name.getWidth() > 0, 30_000);
		assertEquals(200 * WidgetUtils.getDpiFactorOf(name.getParent()), name.getWidth());
		name.setWidth(150);
		write(repo, "u.txt", "u\n");
		app.pumpUntil(() -> rows("WtTable") == 2, 30_000);
		assertEquals(150, name.getWidth());
	}

	@Test
	void stageAndUnstageTwoFiles() throws Exception {
		Path repo = repo();
		write(repo, "a.txt", "a2\n");
		write(repo, "u.txt", "u\n");
		open(repo, " M a.txt\n?? u.txt");

		select("WtTable", "a.txt", "u.txt");
		run(ActionIds.stage);
		pumpUntilStatus(repo, "M  a.txt\nA  u.txt");
		app.pumpUntil(() -> rows("IndexTable") == 2, 30_000);
		select("IndexTable", "a.txt", "u.txt");
		run(ActionIds.unstage);
		pumpUntilStatus(repo, " M a.txt\n?? u.txt");
	}

	@Test
	void deletingARootFileKeepsTheRowsOfTheSubfolders() throws Exception {
		Path repo = repo();
		write(Files.createDirectories(repo.resolve("sub/deep")), "d.txt", "d\n");
		write(repo, "sub/r.txt", "r\n");
		GitOpsFixture.commit(repo, "sub");
		write(repo, "u.tmp", "u\n");
		write(repo, "sub/deep/d.txt", "d2\n");
		write(repo, "sub/deep/u.txt", "u\n");
		git(repo, "mv", "sub/r.txt", "sub/q.txt");
		open(repo, " M sub/deep/d.txt\nR  sub/r.txt -> sub/q.txt\n?? sub/deep/u.txt\n?? u.tmp");

		select("WtTable", "u.tmp");
		run(ActionIds.delete);
		press(dialog("Delete"), "Delete");
		// the subfolders' rows stay through the refresh at the root's files after the command
		app.pumpUntil(() -> {
			String rows = shown("WtTable");
			assertTrue(rows.endsWith("d.txt=Modified, u.txt=Untracked"), rows);
			return !rows.contains("u.tmp") && !frame.isBusy();
		}, 30_000);
		assertEquals(" M sub/deep/d.txt\nR  sub/r.txt -> sub/q.txt\n?? sub/deep/u.txt", git(repo, "status", "--porcelain"));
		assertEquals("q.txt=Renamed, r.txt=Rename source", shown("IndexTable"));
	}

	@Test
	void discardAsksThenRestoresTwoFiles() throws Exception {
		Path repo = repo();
		write(repo, "a.txt", "a2\n");
		write(repo, "b.txt", "b2\n");
		write(repo, "c.txt", "c2\n");
		open(repo, " M a.txt\n M b.txt\n M c.txt");

		select("WtTable", "a.txt", "b.txt");
		run(ActionIds.discard);
		press(dialog("Discard"), "Cancel");
		assertEquals(" M a.txt\n M b.txt\n M c.txt", git(repo, "status", "--porcelain"));
		run(ActionIds.discard);
		press(dialog("Discard"), "Discard");
		pumpUntilStatus(repo, " M c.txt");
	}

	@Test
	void removeTwoFilesFromGitKeepingThemLocally() throws Exception {
		Path repo = repo();
		write(repo, "b.txt", "b2\n");
		write(repo, "c.txt", "c2\n");
		open(repo, " M b.txt\n M c.txt");

		select("WtTable", "b.txt", "c.txt");
		run(ActionIds.remove);
		press(dialog("Remove"), "Remove");
		pumpUntilStatus(repo, "D  b.txt\nD  c.txt\n?? b.txt\n?? c.txt");
	}

	@Test
	void renameAndMoveAFile() throws Exception {
		Path repo = repo();
		write(Files.createDirectories(repo.resolve("sub")), "s.txt", "s\n");
		GitOpsFixture.commit(repo, "sub");
		write(repo, "b.txt", "b2\n");
		open(repo, " M b.txt");

		select("WtTable", "b.txt");
		run(ActionIds.rename);
		Shell rename = dialog("Move or Rename");
		find(rename, Text.class, Text::isVisible).setText("sub/z.txt");
		press(rename, "Rename");
		pumpUntilStatus(repo, "RM b.txt -> sub/z.txt");
	}

	@Test
	void ignoreTwoFilesByPatternInTheRootIgnoreFile() throws Exception {
		Path repo = repo();
		write(repo, "u.tmp", "u\n");
		write(repo, "v.tmp", "v\n");
		write(repo, "w.txt", "w\n");
		open(repo, "?? u.tmp\n?? v.tmp\n?? w.txt");

		select("WtTable", "u.tmp", "v.tmp");
		run(ActionIds.ignore);
		Shell ignore = dialog("Ignore");
		press(ignore, "Ignore as pattern (e.g. '*.obj')");
		find(ignore, Text.class, Text::isVisible).setText("*.tmp");
		Combo file = find(ignore, Combo.class, Combo::isVisible);
		// the Ignore File combo spans the dialog, so its entries show whole
		assertTrue(file.getSize().x > file.getParent().getClientArea().width * 3 / 4, file.getSize().x + " in " + file.getParent().getClientArea().width);
		file.select(List.of(file.getItems()).indexOf(".gitignore in repository root directory"));
		file.notifyListeners(SWT.Selection, new Event());
		press(ignore, "Ignore");
		pumpUntilStatus(repo, "?? .gitignore\n?? w.txt");
		assertEquals("*.tmp\n", Files.readString(repo.resolve(".gitignore")));
	}

	@Test
	void editIgnoreFileOfAFileMatchedByOneOfTwoFolderIgnoreFiles() throws Exception {
		Path repo = repo();
		// no ignore file at the root, so the two folders' ignore files are both top-level choices
		Files.delete(repo.resolve(".git/info/exclude"));
		Files.createDirectories(repo.resolve("a"));
		Files.createDirectories(repo.resolve("b"));
		write(repo, "a/.gitignore", "*.log\n");
		write(repo, "b/.gitignore", "*.tmp\n");
		write(repo, "a/x.log", "x\n");
		git(repo, "add", "-f", "a/x.log");
		GitOpsFixture.commit(repo, "ignore files");
		write(repo, "a/x.log", "y\n");
		open(repo, " M a/x.log");

		select("WtTable", "x.log");
		run(ActionIds.ignoreReveal);
		assertTrue(dialog("Edit Ignore File").isVisible());
	}

	@Test
	void stagingTwoConflictedFilesMarksThemResolved() throws Exception {
		Path repo = repo();
		git(repo, "checkout", "-q", "-b", "other");
		write(repo, "b.txt", "theirs\n");
		write(repo, "c.txt", "theirs\n");
		GitOpsFixture.commit(repo, "theirs");
		git(repo, "checkout", "-q", "main");
		write(repo, "b.txt", "ours\n");
		write(repo, "c.txt", "ours\n");
		GitOpsFixture.commit(repo, "ours");
		new ProcessBuilder("git", "merge", "-q", "other").directory(repo.toFile()).start().waitFor();
		write(repo, "b.txt", "both\n");
		write(repo, "c.txt", "both\n");
		open(repo, "UU b.txt\nUU c.txt");

		select("WtTable", "b.txt", "c.txt");
		run(ActionIds.stage);
		pumpUntilStatus(repo, "M  b.txt\nM  c.txt");
		assertTrue(Arrays.stream(app.display.getShells()).noneMatch(s -> s.isVisible() && s.getText().trim().equals("Refreshing")), "the conflict refreshes without an error");
	}

	@Test
	void indexEditorShowsHeadIndexAndWorkingTreeAndStagesWhatIsSaved() throws Exception {
		Path repo = repo();
		write(repo, "b.txt", "b2\n");
		git(repo, "add", "b.txt");
		write(repo, "b.txt", "b3\n");
		open(repo, "MM b.txt");

		select("WtTable", "b.txt");
		run(ActionIds.indexEditor);
		Shell editor = dialog("b.txt - Index Editor");
		List<StyledText> panes = new ArrayList<>();
		app.pumpUntil(() -> {
			panes.clear();
			panes(editor, panes);
			return panes.stream().map(StyledText::getText).toList().equals(List.of("b\n", "b2\n", "b3\n"));
		}, 30_000);
		// the user types the working tree's line into the index and saves
		panes.get(1).replaceTextRange(0, 2, "b3");
		Arrays.stream(editor.getMenuBar().getItem(0).getMenu().getItems()).filter(i -> i.getText().startsWith("&Save")).findFirst().orElseThrow()
				.notifyListeners(SWT.Selection, new Event());
		pumpUntilStatus(repo, "M  b.txt");
	}

	@Test
	void separateWorkingTreeAndIndexTurnedOffAndOnFromTheViewMenu() throws Exception {
		Path repo = repo();
		write(repo, "a.txt", "a2\n");
		write(repo, "b.txt", "b2\n");
		git(repo, "add", "b.txt");
		open(repo, " M a.txt\nM  b.txt");

		MenuItem separate = Arrays.stream(frame.getShell().getMenuBar().getItems()).filter(i -> i.getText().replace("&", "").equals("View"))
				.flatMap(i -> Arrays.stream(i.getMenu().getItems())).filter(i -> i.getText().replace("&", "").equals("Separate Working Tree and Index")).findFirst().orElseThrow();
		for (boolean split : new boolean[] {false, true}) {
			separate.setSelection(split);
			separate.notifyListeners(SWT.Selection, new Event());
			app.pumpUntil(() -> table("WtTable").isVisible() == split, 10_000);
			assertEquals(split, separate.getSelection());
		}
	}

	@Test
	void longWorkingTreeListLeavesTheIndexTableInView() throws Exception {
		Path repo = repo();
		for (int i = 0; i < 30; i++) {
			write(repo, "u" + i + ".txt", "u\n");
		}
		write(repo, "b.txt", "b2\n");
		git(repo, "add", "b.txt");
		open(repo, git(repo, "status", "--porcelain"));

		app.pumpUntil(() -> rows("WtTable") == 30 && rows("IndexTable") == 1, 30_000);
		Table index = table("IndexTable");
		Composite view = index.getParent().getParent().getParent();
		app.pumpUntil(() -> index.getParent().getSize().y > 0, 10_000);
		Rectangle shown = app.display.map(index.getParent(), view, index.getBounds());
		assertTrue(shown.y + shown.height <= view.getSize().y, "the index table ends within the files view");
	}

	private static void panes(Composite parent, List<StyledText> panes) {
		for (Control child : parent.getChildren()) {
			if (child instanceof StyledText text && text.isVisible()) {
				panes.add(text);
			}
			else if (child instanceof Composite composite) {
				panes(composite, panes);
			}
		}
	}
}
