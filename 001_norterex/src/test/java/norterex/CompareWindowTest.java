package norterex;

import static com.miratra.norterex.WindowTestApp.find;
import static norterex.GitOpsFixture.git;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.CleanupMode;
import org.junit.jupiter.api.io.TempDir;

import com.miratra.norterex.ActionIds;
import com.miratra.norterex.WindowTestApp;

/**
 * The compare jobs of the main window, run as a user runs them: a file selected in the files
 * view, the Changes view beside it or the action of its menu, the dialog or window answered.
 */
class CompareWindowTest {
	/** Shared by the tests, since the windows stay open on their repositories until the JVM ends (and go on reading them). */
	@TempDir(cleanup = CleanupMode.NEVER)
	static Path tmp;

	private WindowTestApp app;
	private WorkTreeFrame frame;
	private ConflictSolverDialog solver;

	@Test
	void changesViewColoursFilesIgnoresWhitespaceShowsUnifiedAndGoesToLine() throws Exception {
		Path repo = GitOpsFixture.repo(tmp, "diff");
		GitOpsFixture.write(repo, "A.java", "class A {\n\t// c\n\tint x = 1;\n}\n");
		GitOpsFixture.write(repo, "p.py", "def f(x):\n    return 'a'\n");
		GitOpsFixture.write(repo, "d.json", "{\"a\": 1}\n");
		GitOpsFixture.commit(repo, "files");
		GitOpsFixture.write(repo, "A.java", "class A {\n\t//  c\n\tint x = 2;\n}\n");
		GitOpsFixture.write(repo, "p.py", "def f(x):\n    return 'b'\n");
		GitOpsFixture.write(repo, "d.json", "{\"a\": 2}\n");
		open(repo);
		ActionRegistry registry = frame.actionBindings.getMainRegistry();
		Field panel = UnifiedModeAction.class.getDeclaredField("panel");
		panel.setAccessible(true);
		DiffPanel changes = (DiffPanel) panel.get(registry.getAction(ActionEvent.of("changesView.unified")));
		for (String[] file : new String[][] {{"/p.py", "Python", "return 'b'"}, {"/d.json", "JSON", "\"a\": 2"}, {"/A.java", "Java", "x = 2"}}) {
			selectFile(file[0]);
			// side by side: the old and the new text each in its own view
			app.pumpUntil(() -> texts().stream().anyMatch(t -> t.contains(file[2])) && texts().size() == 2
				&& changes.model.getLanguage().name().equals(file[1]), 30_000);
		}
		registry.getAction(ActionEvent.of("changesView.unified")).run();
		app.pumpUntil(() -> texts().equals(List.of("class A {\n\t// c\n\tint x = 1;\n\t//  c\n\tint x = 2;\n}\n")), 30_000);
		registry.getAction(CompareActions.ignoreWhitespaces).run();
		app.pumpUntil(() -> texts().equals(List.of("class A {\n\t//  c\n\tint x = 1;\n\tint x = 2;\n}\n")), 30_000);
		registry.getAction(EditorActions.gotoLineAction).run();
		Shell dialog = dialog("Go to Line");
		find(dialog, Text.class, t -> true).setText("4");
		press(dialog, "OK");
		SpacedStyledText unified = find(frame.getShell(), SpacedStyledText.class, t -> t.isVisible() && t.getCharCount() > 3);
		app.pumpUntil(() -> unified.getLineAtOffset(unified.getCaretOffset()) == 3, 10_000);
	}

	@Test
	void fileCompareOfAModifiedFileIsEditedAndSaved() throws Exception {
		Path repo = GitOpsFixture.repo(tmp, "edit");
		GitOpsFixture.write(repo, "a.txt", "a\nb\n");
		Shell window = fileCompare(repo, "a.txt");
		FileCompareTab tab = (FileCompareTab) app.context.getFrameManager().getFrames().stream().filter(f -> f instanceof FileCompareTab t && t.getShell() == window).findFirst().orElseThrow();
		SpacedStyledText[] right = new SpacedStyledText[1];
		app.pumpUntil(() -> (right[0] = find(window, SpacedStyledText.class, t -> t.getText().equals("a\nb\n"))) != null, 10_000);
		// the added line is shaded in the text, not only in the stripe beside it; the equal line is not
		app.pumpUntil(() -> right[0].getLineBackground(1) != null && right[0].getLineBackground(0) == null, 10_000);
		// the working tree's side takes typing
		assertTrue(right[0].getEditable());
		right[0].replaceTextRange(right[0].getCharCount(), 0, "c\n");
		Field view = AbstractCompareTab.class.getDeclaredField("viewPanel");
		view.setAccessible(true);
		Action save = ((CompareView) view.get(tab)).getActionRegistry().getAction(WorktreeActions.fileSaveAction);
		app.pumpUntil(save::isEnabled, 10_000);
		save.run();
		app.pumpUntil(() -> read(repo, "a.txt").equals("a\nb\nc\n"), 10_000);
	}

	@Test
	void fileCompareIgnoresAWhitespaceOnlyChangeOnceTickedInItsMenu() throws Exception {
		Path repo = GitOpsFixture.repo(tmp, "whitespace");
		GitOpsFixture.write(repo, "w.txt", "public class Hello {\n}\n");
		GitOpsFixture.commit(repo, "w");
		GitOpsFixture.write(repo, "w.txt", "public  class Hello {   \n}\n");
		Shell window = fileCompare(repo, "w.txt");
		SpacedStyledText[] right = new SpacedStyledText[1];
		app.pumpUntil(() -> (right[0] = find(window, SpacedStyledText.class, t -> t.getText().startsWith("public  "))) != null
			&& right[0].getLineBackground(0) != null, 10_000);
		click(menuItem(window, "View", "Ignore Whitespace"));
		app.pumpUntil(() -> right[0].getLineBackground(0) == null, 10_000);
	}

	@Test
	void fileCompareGoesToTheNextChangeBelowTheCaret() throws Exception {
		Path repo = GitOpsFixture.repo(tmp, "next");
		GitOpsFixture.write(repo, "n.txt", "a\n");
		GitOpsFixture.commit(repo, "n");
		GitOpsFixture.write(repo, "n.txt", "a\nb\n");
		Shell window = fileCompare(repo, "n.txt");
		// enabled once the comparison has found the change, with the caret still on the first line
		MenuItem next = menuItem(window, "Go To", "Next Change");
		app.pumpUntil(next::getEnabled, 10_000);
		// the status bar's summary of the change shows whole
		CLabel[] summary = new CLabel[1];
		app.pumpUntil(() -> (summary[0] = find(window, CLabel.class, l -> "1 added".equals(l.getText()))) != null, 10_000);
		assertTrue(summary[0].getSize().x >= summary[0].computeSize(SWT.DEFAULT, SWT.DEFAULT).x, "the summary is cut to " + summary[0].getSize());
		click(next);
		app.pumpUntil(() -> find(window, SpacedStyledText.class, t -> t.getCaretOffset() == 2) != null, 10_000);
	}

	@Test
	void fileCompareMovesTheCaretOverTheLastWordOfAJavaFile() throws Exception {
		Path repo = GitOpsFixture.repo(tmp, "word");
		GitOpsFixture.write(repo, "W.java", "int a;\n");
		GitOpsFixture.commit(repo, "w");
		GitOpsFixture.write(repo, "W.java", "int a;\nint abc");
		Shell window = fileCompare(repo, "W.java");
		SpacedStyledText[] right = new SpacedStyledText[1];
		app.pumpUntil(() -> (right[0] = find(window, SpacedStyledText.class, t -> t.getText().endsWith("abc"))) != null, 10_000);
		// Ctrl+Right from the last word's start jumps to the end of the file
		right[0].setCaretOffset(right[0].getCharCount() - 3);
		right[0].invokeAction(ST.WORD_NEXT);
		assertEquals(right[0].getCharCount(), right[0].getCaretOffset());
	}

	@Test
	void fileCompareConnectsTheChangedLineBesideItsCounterpart() throws Exception {
		Path repo = GitOpsFixture.repo(tmp, "beside");
		GitOpsFixture.write(repo, "b.txt", "a\n");
		GitOpsFixture.commit(repo, "b");
		GitOpsFixture.write(repo, "b.txt", "b\n");
		Shell window = fileCompare(repo, "b.txt");
		SpacedStyledText[] right = new SpacedStyledText[1];
		app.pumpUntil(() -> (right[0] = find(window, SpacedStyledText.class, t -> t.getText().equals("b\n"))) != null
			&& right[0].getLineBackground(0) != null, 10_000);
		click(menuItem(window, "View", "Left Above Right"));
		click(menuItem(window, "View", "Left Beside Right"));
		// the changed line is the first of both sides, which lie at one height
		Field connections = ConnectorPanel.class.getDeclaredField("connections");
		connections.setAccessible(true);
		ConnectorPanel connector = find(window, ConnectorPanel.class, Control::isVisible);
		StripeConnection line = (StripeConnection) ((java.util.Collection<?>) connections.get(connector)).iterator().next();
		assertEquals(line.leftEnd.start, line.rightEnd.start);
	}

	@Test
	void twoFilesSelectedInTheFilesViewAreComparedWithEachOther() throws Exception {
		Path repo = GitOpsFixture.repo(tmp, "two");
		GitOpsFixture.write(repo, "x.txt", "x\n");
		GitOpsFixture.write(repo, "y.txt", "y\n");
		open(repo);
		selectFile("/x.txt");
		Table files = find(frame.getShell(), Table.class, t -> t.isVisible() && t.getSelectionCount() == 1);
		files.select(files.getSelectionIndex() + 1);
		files.notifyListeners(SWT.Selection, new Event());
		frame.branchNode.refresh();
		run(ActionIds.showChanges);
		press(dialog("Compare"), "Compare with Each Other");
		Shell window = dialog("[x.txt] - [y.txt]");
		app.pumpUntil(() -> find(window, SpacedStyledText.class, t -> t.getText().equals("x\n")) != null
			&& find(window, SpacedStyledText.class, t -> t.getText().equals("y\n")) != null, 30_000);
	}

	@Test
	void logWindowComparesAFileOfACommitWithTheWorkingTree() throws Exception {
		Path repo = GitOpsFixture.repo(tmp, "older");
		GitOpsFixture.write(repo, "o.txt", "old\n");
		GitOpsFixture.commit(repo, "old");
		GitOpsFixture.write(repo, "o.txt", "new\n");
		open(repo);
		run(ActionIds.logRepository);
		app.pumpUntil(() -> app.context.getFrameManager().getFrames().stream().anyMatch(f -> f instanceof LogPanel), 30_000);
		LogPanel log = (LogPanel) app.context.getFrameManager().getFrames().stream().filter(f -> f instanceof LogPanel).findFirst().orElseThrow();
		Field actions = LogPanel.class.getDeclaredField("actions");
		actions.setAccessible(true);
		compareWithWorkingTree(repo, "HEAD", log.graphController.getGraphView(), log.diffPanel, (LogActions) actions.get(log), "[o.txt]", "old\n", "new\n");
	}

	@Test
	void fileLogOfTheMainWindowComparesAnOlderRevisionWithTheWorkingTree() throws Exception {
		Path repo = GitOpsFixture.repo(tmp, "revision");
		GitOpsFixture.write(repo, "r.txt", "old\n");
		GitOpsFixture.commit(repo, "old");
		GitOpsFixture.write(repo, "r.txt", "newer\n");
		GitOpsFixture.commit(repo, "newer");
		GitOpsFixture.write(repo, "r.txt", "work\n");
		open(repo);
		// the main window offers no compare of its own working-tree files with the working tree: its file's Log does
		selectFile("/r.txt");
		run(ActionIds.log);
		app.pumpUntil(() -> app.context.getFrameManager().getFrames().stream().anyMatch(f -> f instanceof LogFileFrame), 30_000);
		LogFileFrame log = (LogFileFrame) app.context.getFrameManager().getFrames().stream().filter(f -> f instanceof LogFileFrame).findFirst().orElseThrow();
		Field files = LogFileFrame.class.getDeclaredField("graphView");
		Field actions = LogFileFrame.class.getDeclaredField("actions");
		files.setAccessible(true);
		actions.setAccessible(true);
		compareWithWorkingTree(repo, "HEAD~1", log.logTable.getGraphView(), (ChangedFilesPanel) files.get(log), (LogActions) actions.get(log), "[r.txt]", "old\n", "work\n");
	}

	/** Selects the commit's file in a log window, runs its Compare with Working Tree and compares the file as it is after the commit. */
	private void compareWithWorkingTree(Path repo, String commit, RefLogPanelModel graph, ChangedFilesPanel diff, LogActions actions, String title, String left, String right) throws Exception {
		String id = git(repo, "rev-parse", commit);
		app.pumpUntil(() -> {
			List<CommitNode> selected = graph.listCommits().stream().filter(n -> n.getCommitId() != null && n.getCommitId().toHexString().equals(id)).toList();
			if (!graph.listSelectedCommits().equals(selected)) {
				graph.setSelectedCommits(selected, true);
			}
			return diff.filesTable.getRows().size() == 1;
		}, 30_000);
		((java.util.Set<?>) diff.filesTable.getControls()).stream().map(Control.class::cast).filter(Control::isVisible).findFirst().orElseThrow().notifyListeners(SWT.FocusIn, new Event());
		diff.filesTable.selectItem((FileItem) diff.filesTable.getRows().getFirst());
		Action compare = actions.getActionMap().getAction(ActionIds.compareWithWorkingTree);
		app.pumpUntil(compare::isEnabled, 30_000);
		compare.run();
		// the dialog of the change's file, compared as it is after the commit
		Shell[] ask = new Shell[1];
		app.pumpUntil(() -> (ask[0] = Arrays.stream(app.display.getShells()).filter(s -> s.isVisible()
			&& find(s, Button.class, b -> b.getText().replace("&", "").equals("Compare After")) != null).findFirst().orElse(null)) != null, 30_000);
		press(ask[0], "Compare After");
		Shell window = dialog(title);
		app.pumpUntil(() -> find(window, SpacedStyledText.class, t -> t.getText().equals(left)) != null
			&& find(window, SpacedStyledText.class, t -> t.getText().equals(right)) != null, 30_000);
	}

	@Test
	void conflictSolverTakesLeftThenBothEditsSavesAndMarksResolved() throws Exception {
		Path repo = GitOpsFixture.repo(tmp, "conflict");
		GitOpsFixture.write(repo, "b.txt", "ours b\n");
		GitOpsFixture.commit(repo, "b");
		git(repo, "checkout", "-q", "-b", "theirs", "HEAD~1");
		GitOpsFixture.write(repo, "a.txt", "theirs\n");
		GitOpsFixture.write(repo, "b.txt", "theirs b\n");
		GitOpsFixture.commit(repo, "theirs");
		git(repo, "checkout", "-q", "main");
		GitOpsFixture.write(repo, "a.txt", "ours\n");
		GitOpsFixture.commit(repo, "ours");
		GitOpsFixture.gitRaw(repo, 1, "merge", "-q", "theirs");
		open(repo);
		// a.txt: the left side's block taken from the left pane
		ActionRegistry actions = solve("/a.txt");
		Shell window = dialog("[a.txt] - Conflict Solver");
		take(window, "ours\n", 0, actions.getAction(CompareActions.takeLeft));
		actions.getAction(ConflictActions.save).run();
		app.pumpUntil(() -> read(repo, "a.txt").equals("ours\n"), 30_000);
		settle();
		window.close();
		press(dialog("Mark Resolved"), "Mark Resolved");
		// taken as ours, a.txt equals HEAD once staged
		app.pumpUntil(() -> status(repo).equals("AA b.txt"), 30_000);
		// b.txt: both sides' blocks taken into the result, which is then edited
		actions = solve("/b.txt");
		window = dialog("[b.txt] - Conflict Solver");
		SpacedStyledText result = take(window, "<<<<<<<", 0, actions.getAction(CompareActions.takeLeftRight));
		app.pumpUntil(() -> result.getText().equals("ours b\ntheirs b\n"), 10_000);
		result.replaceTextRange(result.getCharCount(), 0, "edited\n");
		actions.getAction(ConflictActions.save).run();
		app.pumpUntil(() -> read(repo, "b.txt").equals("ours b\ntheirs b\nedited\n"), 30_000);
		settle();
		window.close();
		press(dialog("Mark Resolved"), "Mark Resolved");
		app.pumpUntil(() -> status(repo).equals("M  b.txt"), 30_000);
	}

	/** Opens the Conflict Solver on the file from the main window and returns its window's actions. */
	private ActionRegistry solve(String path) throws Exception {
		// selected again while the files view still refreshes after an earlier resolve
		Action conflictSolver = frame.actionBindings.getMainRegistry().getAction(ActionIds.conflictSolver);
		app.pumpUntil(() -> {
			selectFile(path);
			return conflictSolver.isEnabled();
		}, 30_000);
		conflictSolver.run();
		app.pumpUntil(() -> app.context.getFrameManager().getFrames().stream().anyMatch(f -> f instanceof ConflictSolverDialog d && d.getShell() != null
			&& d.getShell().getText().contains(path.substring(1))), 30_000);
		solver = (ConflictSolverDialog) app.context.getFrameManager().getFrames().stream()
			.filter(f -> f instanceof ConflictSolverDialog d && d.getShell().getText().contains(path.substring(1))).findFirst().orElseThrow();
		Field controller = ConflictSolverWindow.class.getDeclaredField("conflictController");
		controller.setAccessible(true);
		return ((ConflictSolverView) controller.get(solver)).getActionRegistry();
	}

	/** Dispatches events until the solver has compared its edited result again and found no conflict left. */
	private void settle() throws ReflectiveOperationException {
		Field editor = ConflictSolverWindow.class.getDeclaredField("mergeEditor");
		editor.setAccessible(true);
		HighlightContext merge = (HighlightContext) editor.get(solver);
		app.pumpUntil(() -> !merge.hasUnresolvedConflict(), 10_000);
	}

	/** Puts the caret into the pane of that text at the offset, as a click does, and takes its block once compared. */
	private SpacedStyledText take(Shell solver, String text, int offset, Action take) {
		SpacedStyledText pane = find(solver, SpacedStyledText.class, t -> t.getText().startsWith(text));
		pane.setFocus();
		pane.notifyListeners(SWT.FocusIn, new Event());
		app.pumpUntil(() -> {
			pane.setCaretOffset(offset + 1);
			pane.setCaretOffset(offset);
			return take.isEnabled();
		}, 30_000);
		take.run();
		return pane;
	}

	/** Opens File Compare on the modified file from the main window's files view and returns its window. */
	private Shell fileCompare(Path repo, String name) throws Exception {
		open(repo);
		selectFile("/" + name);
		run(ActionIds.showChanges);
		return dialog("[" + name + "] - File Compare");
	}

	/** The item of the window's menu bar under that menu. */
	private static MenuItem menuItem(Shell window, String menu, String label) {
		MenuItem top = Arrays.stream(window.getMenuBar().getItems()).filter(i -> i.getText().replace("&", "").equals(menu)).findFirst().orElseThrow();
		return Arrays.stream(top.getMenu().getItems()).filter(i -> i.getText().replace("&", "").startsWith(label)).findFirst().orElseThrow();
	}

	/** Clicks the menu item: a check item toggles and a radio item is chosen before the item tells its listeners, as in GTK. */
	private static void click(MenuItem item) {
		if ((item.getStyle() & (SWT.CHECK | SWT.RADIO)) != 0) {
			item.setSelection((item.getStyle() & SWT.RADIO) != 0 || !item.getSelection());
		}
		item.notifyListeners(SWT.Selection, new Event());
	}

	private static String read(Path repo, String name) {
		try {
			return Files.readString(repo.resolve(name));
		}
		catch (Exception e) {
			return "";
		}
	}

	private static String status(Path repo) {
		try {
			return git(repo, "--no-optional-locks", "status", "--porcelain");
		}
		catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private void open(Path repo) throws Exception {
		app = WindowTestApp.get();
		frame = assertInstanceOf(WorkTreeFrame.class, app.open(repo));
	}

	private void selectFile(String path) {
		selectFile(app, frame, path);
	}

	/** Selects the file in the files view, as a click does. */
	static void selectFile(WindowTestApp app, WorkTreeFrame frame, String path) {
		Table[] files = new Table[1];
		app.pumpUntil(() -> (files[0] = find(frame.getShell(), Table.class, t -> t.isVisible() && t.getItemCount() > 0
			&& t.getItem(0).getData() instanceof NodeInfo)) != null, 30_000);
		app.pumpUntil(() -> Arrays.stream(files[0].getItems()).anyMatch(i -> ((NodeInfo) i.getData()).getPath().toString().equals(path)), 30_000);
		for (int i = 0; i < files[0].getItemCount(); i++) {
			if (((NodeInfo) files[0].getItem(i).getData()).getPath().toString().equals(path)) {
				files[0].notifyListeners(SWT.FocusIn, new Event());
				files[0].setSelection(i);
				Event click = new Event();
				click.item = files[0].getItem(i);
				files[0].notifyListeners(SWT.Selection, click);
			}
		}
		frame.branchNode.refresh();
	}

	/** The texts of the main window's visible text views that show more than a line. */
	private List<String> texts() {
		List<String> texts = new ArrayList<>();
		find(frame.getShell(), SpacedStyledText.class, t -> t.isVisible() && t.getCharCount() > 3 && !texts.add(t.getText()));
		return texts;
	}

	private void run(ActionEvent id) {
		Action action = frame.actionBindings.getMainRegistry().getAction(id);
		app.pumpUntil(action::isEnabled, 30_000);
		action.run();
	}

	private Shell dialog(String title) {
		Shell[] found = new Shell[1];
		app.pumpUntil(() -> (found[0] = Arrays.stream(app.display.getShells()).filter(s -> !s.isDisposed() && s.isVisible()
			&& s.getText().startsWith(title)).findFirst().orElse(null)) != null, 30_000);
		return found[0];
	}

	private void press(Shell dialog, String label) {
		Button button = find(dialog, Button.class, b -> b.getText().replace("&", "").equals(label));
		app.pumpUntil(button::isEnabled, 10_000);
		button.notifyListeners(SWT.Selection, new Event());
	}
}
