package norterex;

import static com.miratra.norterex.WindowTestApp.find;
import static norterex.GitOpsFixture.git;
import static norterex.GitOpsFixture.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.CleanupMode;
import org.junit.jupiter.api.io.TempDir;

import com.miratra.norterex.ActionIds;
import com.miratra.norterex.WindowTestApp;

import stubs.ai.LlmStub;

/**
 * The commit jobs of the main window behind the licence check, run as a user runs them: the commit
 * message view with its editor, spell check, amend check box, history, AI message and Commit
 * button, and the Local menu's Commit and Undo Last Commit with their dialogs.
 */
class CommitViewTest {
	/** One folder for the class: the windows of earlier tests keep showing their repositories. */
	@TempDir(cleanup = CleanupMode.NEVER)
	static Path dir;
	private static int repositories;
	private WindowTestApp app;
	private WorkTreeFrame frame;

	/** A repository on main with a.txt in its first commit and b.txt in its second. */
	private Path repo() throws Exception {
		Path repo = GitOpsFixture.repo(dir, "repo" + ++repositories);
		write(repo, "b.txt", "b\n");
		GitOpsFixture.commit(repo, "second");
		return repo;
	}

	/** Opens the repository in the main window, as the start with --open does. */
	private Path open(Path repo) throws Exception {
		app = WindowTestApp.get();
		frame = assertInstanceOf(WorkTreeFrame.class, app.open(repo));
		app.pumpUntil(() -> editor().getEnabled(), 30_000);
		if (dialog("Password Store") != null) {
			answer("Password Store", "OK");
		}
		return repo;
	}

	@AfterEach
	void closeDialogs() {
		for (Shell shell : app.display.getShells()) {
			if (shell.getParent() != null) {
				shell.dispose();
			}
		}
	}

	private StyledText editor() {
		return (StyledText) frame.commitView.getControl();
	}

	private Button viewButton(String text) {
		return find(frame.commitView.getControl().getParent(), Button.class, b -> b.getText().replace("&", "").equals(text));
	}

	/** Pumps until the files view's index table lists the number of staged files. */
	private void staged(int count) {
		Table index = find(frame.getShell(), Table.class, t -> "IndexTable".equals(t.getData("focus.subid")));
		app.pumpUntil(() -> index.getItemCount() == count, 30_000);
	}

	/** Runs the window's action, as its menu item does, once the selection enables it. */
	private void run(ActionEvent id) {
		Action action = frame.actionBindings.getMainRegistry().findAction(id);
		app.pumpUntil(action::isEnabled, 30_000);
		action.run();
	}

	private static void click(Button button) {
		if ((button.getStyle() & SWT.CHECK) != 0) {
			button.setSelection(!button.getSelection());
		}
		button.notifyListeners(SWT.Selection, new Event());
	}

	/** Clicks the button of the dialog with the title once it shows, and returns the dialog. */
	private Shell answer(String title, String button) {
		app.pumpUntil(() -> dialog(title) != null, 30_000);
		Shell dialog = dialog(title);
		click(find(dialog, Button.class, b -> b.getText().replace("&", "").replaceAll("\\s+", " ").equals(button)));
		return dialog;
	}

	private Shell dialog(String title) {
		for (Shell shell : app.display.getShells()) {
			if (shell.isVisible() && shell.getText().trim().equals(title)) {
				return shell;
			}
		}
		return null;
	}

	/** Pumps until HEAD has the subject and files, as git show prints them. */
	private void pumpUntilHead(Path repo, String subjectAndFiles) {
		app.pumpUntil(() -> {
			try {
				return git(repo, "show", "--name-only", "--format=%s", "HEAD").equals(subjectAndFiles);
			}
			catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}, 30_000);
	}

	@SuppressWarnings("unchecked")
	@Test
	void commitFromTheMessageViewAndItsHistory() throws Exception {
		Path repo = repo();
		write(repo, "a.txt", "a2\n");
		write(repo, "c.txt", "c\n");
		git(repo, "add", "c.txt");
		open(repo);
		staged(1);
		editor().setText("Add c");
		click(viewButton("Commit"));

		pumpUntilHead(repo, "Add c\n\nc.txt");
		assertEquals(" M a.txt", git(repo, "status", "--porcelain"));
		app.pumpUntil(() -> editor().getText().isEmpty(), 30_000);
		long settled = System.currentTimeMillis() + 2000;
		app.pumpUntil(() -> System.currentTimeMillis() > settled, 30_000);
		assertNull(dialog("Command Output"), "a clean commit shows no warnings");
		assertNull(dialog("Command Succeeded"), "a clean commit reports in a popup");

		Menu history = new Menu(frame.getShell(), SWT.POP_UP);
		frame.commitView.addMenuItems(null, null, new MenuBuilder(true, history));
		MenuItem earlier = List.of(history.getItems()).stream().filter(i -> i.getText().equals("Add c")).findFirst().orElseThrow();
		earlier.notifyListeners(SWT.Selection, new Event());
		assertEquals("Add c", editor().getText());
	}

	@Test
	void commitDialogTakesTheFilesSelectedInTheFilesViewAndPushes() throws Exception {
		Path repo = repo();
		git(dir, "clone", "-q", "--bare", repo.toString(), "remote.git");
		git(repo, "remote", "add", "origin", dir.resolve("remote.git").toString());
		git(repo, "fetch", "-q", "origin");
		git(repo, "branch", "-q", "-u", "origin/main");
		write(repo, "a.txt", "a2\n");
		write(repo, "b.txt", "b2\n");
		open(repo);
		app.pumpUntil(() -> frame.treeController.treeModel.getItems().size() == 2, 30_000);
		Table table = find(frame.getShell(), Table.class, t -> "WtTable".equals(t.getData("focus.subid")));
		// the user clicks a.txt, then b.txt
		table.notifyListeners(SWT.FocusIn, new Event());
		for (String name : List.of("/a.txt", "/b.txt")) {
			List<?> rows = frame.treeController.treeModel.getItems();
			table.setSelection(rows.indexOf(rows.stream().filter(r -> ((NodeInfo) r).getPath().toString().equals(name)).findFirst().orElseThrow()));
			table.notifyListeners(SWT.Selection, new Event());
		}

		run(ActionIds.commit);
		app.pumpUntil(() -> dialog("Commit") != null, 30_000);
		Shell commit = dialog("Commit");
		StyledText message = find(commit, StyledText.class, StyledText::getEditable);
		Button local = find(commit, Button.class, b -> b.getText().replace("&", "").equals("Local Changes"));
		Label count = find(local.getParent(), Label.class, l -> l.getText().contains(" file"));
		app.pumpUntil(() -> message.getSize().y > 0 && count.getSize().x > 0, 10_000);
		// the file count stands apart from its radio button, and the message field takes the height the dialog gains
		assertTrue(local.getBounds().x + local.getBounds().width < count.getBounds().x, local.getBounds() + " " + count.getBounds());
		int height = message.getSize().y;
		commit.setSize(commit.getSize().x, commit.getSize().y + 200);
		app.pumpUntil(() -> message.getSize().y > height + 50, 10_000);
		message.setText("Change b");
		answer("Commit", "Commit Push");

		pumpUntilHead(repo, "Change b\n\nb.txt");
		// the program's own refresh after the commit rewrites the index meanwhile
		app.pumpUntil(() -> {
			try {
				return " M a.txt".equals(git(repo, "--no-optional-locks", "status", "--porcelain"));
			}
			catch (Exception e) {
				return false;
			}
		}, 30_000);
		app.pumpUntil(() -> {
			try {
				return git(dir.resolve("remote.git"), "rev-parse", "main").equals(git(repo, "rev-parse", "HEAD"));
			}
			catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}, 30_000);
	}

	@Test
	void amendLoadsTheLastMessageAndKeepsOrChangesIt() throws Exception {
		Path repo = repo();
		String parent = git(repo, "rev-parse", "HEAD~1");
		write(repo, "c.txt", "c\n");
		git(repo, "add", "c.txt");
		open(repo);
		staged(1);
		Button amend = viewButton("Amend last commit");

		click(amend);
		app.pumpUntil(() -> editor().getText().trim().equals("second") && viewButton("Commit").isEnabled(), 30_000);
		click(viewButton("Commit"));
		pumpUntilHead(repo, "second\n\nb.txt\nc.txt");

		app.pumpUntil(() -> !amend.getSelection() && editor().getText().isEmpty(), 30_000);
		staged(0);
		write(repo, "d.txt", "d\n");
		git(repo, "add", "d.txt");
		staged(1);
		click(amend);
		app.pumpUntil(() -> editor().getText().trim().equals("second"), 30_000);
		editor().setText("second, with c and d");
		click(viewButton("Commit"));
		pumpUntilHead(repo, "second, with c and d\n\nb.txt\nc.txt\nd.txt");
		assertEquals(parent, git(repo, "rev-parse", "HEAD~1"));
	}

	@Test
	void undoLastCommitKeepsItsChangesAndMessage() throws Exception {
		Path repo = open(repo());
		String first = git(repo, "rev-parse", "HEAD~1");

		run(ActionIds.undoLastCommit);
		answer("Undo Last Commit", "Undo");

		app.pumpUntil(() -> editor().getText().trim().equals("second"), 30_000);
		assertEquals(first, git(repo, "rev-parse", "HEAD"));
		assertEquals("A  b.txt", git(repo, "status", "--porcelain"));
	}

	@Test
	void spellCheckMarksAWordAndASuggestionReplacesIt() throws Exception {
		open(repo());
		SpellDictionaryEntry english = new SpellDictionaryEntry();
		english.setName("en_US");
		english.setPath(Path.of("/usr/share/hunspell/en_US.dic"));
		DictionaryManager dictionaries = app.model.getSettings().getSpellCheckSettings();
		dictionaries.setDictionaries(List.of(english));
		dictionaries.setActiveDictionary(english);

		editor().setText("Fix a tpyo here");
		app.pumpUntil(() -> List.of(editor().getStyleRanges()).stream().anyMatch(r -> r.underline && r.start == 6 && r.length == 4), 30_000);

		Menu[] shown = new Menu[1];
		Listener capture = e -> shown[0] = e.widget instanceof Menu menu ? menu : shown[0];
		app.display.addFilter(SWT.Show, capture);
		editor().setCaretOffset(7);
		Event menuKey = new Event();
		menuKey.detail = SWT.MENU_KEYBOARD;
		editor().notifyListeners(SWT.MenuDetect, menuKey);
		app.pumpUntil(() -> shown[0] != null, 30_000);
		app.display.removeFilter(SWT.Show, capture);
		MenuItem typo = List.of(shown[0].getItems()).stream().filter(i -> i.getText().replace("&", "").equals("typo")).findFirst().orElseThrow();
		shown[0].setVisible(false);
		typo.notifyListeners(SWT.Selection, new Event());
		assertEquals("Fix a typo here", editor().getText());
	}

	@Test
	void aiCommitMessageDescribesTheStagedFile() throws Exception {
		try (LlmStub llm = LlmStub.start(0)) {
			llm.addModel("stub-model");
			llm.addApiKey("sk-stub");
			Path repo = repo();
			git(repo, "config", "ai-llm.stub.type", "openai");
			git(repo, "config", "ai-llm.stub.url", llm.getBaseUrl() + "v1");
			git(repo, "config", "ai-llm.stub.model", "stub-model");
			git(repo, "config", "ai-llm.stub.apiKey", "sk-stub");
			write(repo, "b.txt", "b\nmore\n");
			git(repo, "add", "b.txt");
			open(repo);
			staged(1);

			frame.commitPresenter.getActionPanel().run();

			app.pumpUntil(() -> editor().getText().equals("Update b.txt\n\n- b.txt: 1 line(s) added, 0 removed"), 30_000);
		}
	}

	@Test
	void commitAllDuringAMergeTakesTheModifiedFileIntoTheMergeCommit() throws Exception {
		Path repo = repo();
		git(repo, "checkout", "-q", "-b", "side");
		write(repo, "a.txt", "side\n");
		GitOpsFixture.commit(repo, "side");
		git(repo, "checkout", "-q", "main");
		write(repo, "a.txt", "main\n");
		GitOpsFixture.commit(repo, "main");
		GitOpsFixture.gitRaw(repo, 1, "merge", "-q", "side");
		// the conflict resolved to ours (so nothing is staged), and another tracked file modified
		git(repo, "checkout", "--ours", "a.txt");
		git(repo, "add", "a.txt");
		write(repo, "b.txt", "b2\n");
		open(repo);
		app.pumpUntil(() -> editor().getText().startsWith("Merge branch 'side'"), 30_000);
		editor().setText("Merge side");
		click(viewButton("Commit"));
		answer("Commit", "Commit All");

		GitOpsFixture.until(app, repo, git(repo, "rev-parse", "side"), "rev-parse", "HEAD^2");
		assertEquals("b2", git(repo, "show", "HEAD:b.txt"));
		assertEquals("", git(repo, "--no-optional-locks", "status", "--porcelain"));
	}

	@Test
	void emptyMessageOrNothingToCommitMakesNoCommit() throws Exception {
		Path repo = open(repo());
		String head = git(repo, "rev-parse", "HEAD");
		editor().setText("  ");
		assertFalse(viewButton("Commit").isEnabled(), "a blank message can't be committed");

		editor().setText("Nothing");
		click(viewButton("Commit"));
		app.pumpUntil(() -> dialog("Commit") != null, 30_000);
		assertNotNull(find(dialog("Commit"), Label.class, l -> l.getText().equals("There is nothing to commit.")));
		answer("Commit", "OK");
		assertEquals(head, git(repo, "rev-parse", "HEAD"));
	}

	@Test
	void commitWhoseHookWarnsBeforeManyLinesShowsOnlyTheKeptLinesInTheOutput() throws Exception {
		Path repo = repo();
		write(repo, "c.txt", "c\n");
		git(repo, "add", "c.txt");
		// a warning is kept while the buffer is under 10000 lines, shown during the pause, then the next trim drops
		// all but the last 100 lines
		Path hook = repo.resolve(".git/hooks/pre-commit");
		Files.writeString(hook, "#!/bin/sh\necho 'warning: many lines follow' >&2\nseq 9990 >&2\nsleep 2\nseq 20 >&2\n");
		assertTrue(hook.toFile().setExecutable(true));
		open(repo);
		staged(1);
		editor().setText("Add c");
		click(viewButton("Commit"));
		pumpUntilHead(repo, "Add c\n\nc.txt");
		long settled = System.currentTimeMillis() + 2000;
		app.pumpUntil(() -> System.currentTimeMillis() > settled, 30_000);
		for (Object node : frame.outputPane.outputModel.getChildren()) {
			// the command's 100 last lines and one ellipsis where lines were dropped, no stale rows of the dropped ones
			assertTrue(((TreeNode) node).getChildCount() <= 101, node + ": " + ((TreeNode) node).getChildCount() + " rows");
		}
	}
}
