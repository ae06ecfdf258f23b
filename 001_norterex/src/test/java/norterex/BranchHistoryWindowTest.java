package norterex;

import static norterex.GitOpsFixture.git;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInfo;
import org.junit.jupiter.api.io.TempDir;

import com.miratra.norterex.ActionIds;
import com.miratra.norterex.WindowTestApp;

/**
 * Branch, tag and history jobs of the main window, run as a user runs them: a ref selected in the
 * branches view, a commit in the Journal or a file in the files view, the action of its menu, the
 * dialog answered; git's state after it. The clone w of a bare remote has main and, from the
 * remote, origin/feature.
 */
class BranchHistoryWindowTest {
	/** Shared by the tests, since the windows stay open on their repositories until the JVM ends. */
	@TempDir
	static Path tmp;

	private Path dir;

	private WindowTestApp app;
	private WorkTreeFrame frame;
	private Path repo;

	@BeforeEach
	void remoteAndClone(TestInfo test) throws Exception {
		dir = tmp.resolve(test.getTestMethod().orElseThrow().getName());
		repo = GitOpsFixture.repo(dir, "w");
		Path remote = dir.resolve("remote.git");
		git(dir, "init", "-q", "--bare", "-b", "main", remote.toString());
		git(repo, "remote", "add", "origin", remote.toString());
		git(repo, "push", "-q", "-u", "origin", "main");
		git(repo, "checkout", "-q", "-b", "feature");
		GitOpsFixture.write(repo, "f.txt", "f\n");
		git(repo, "add", "f.txt");
		git(repo, "commit", "-q", "-m", "feature");
		git(repo, "push", "-q", "origin", "feature");
		git(repo, "checkout", "-q", "main");
		git(repo, "branch", "-q", "-D", "feature");
		git(repo, "fetch", "-q");
	}

	@Test
	void addBranchAtHeadFromBranchMenu() throws Exception {
		open();
		run(ActionIds.branchAdd, false);
		Shell dialog = dialog("Add Branch");
		find(dialog, Combo.class, c -> true).setText("topic");
		press(dialog, "Add Branch");
		until("main\ntopic", "branch", "--format=%(refname:short)");
		assertEquals("refs/heads/main", git(repo, "symbolic-ref", "HEAD"));
	}

	@Test
	void checkOutRemoteBranchTracksIt() throws Exception {
		open();
		select("feature", true);
		run(ActionIds.checkout, true);
		press(dialog("Check Out"), "Checkout");
		until("refs/heads/feature", "symbolic-ref", "HEAD");
		assertEquals("origin/feature", git(repo, "rev-parse", "--abbrev-ref", "feature@{upstream}"));
	}

	@Test
	void deleteUnmergedBranchAfterConfirmation() throws Exception {
		git(repo, "branch", "wip", "origin/feature");
		open();
		select("wip", false);
		run(ActionIds.branchDelete, true);
		press(dialog("Delete"), "Delete");
		until("main", "branch", "--format=%(refname:short)");
	}

	@Test
	void renameStartsFromBranchName() throws Exception {
		git(repo, "branch", "topic");
		open();
		select("topic", false);
		run(ActionIds.branchRename, true);
		Shell dialog = dialog("Rename");
		Text name = find(dialog, Text.class, t -> true);
		assertEquals("topic", name.getText());
		name.setText("topic2");
		press(dialog, "Rename");
		until("main\ntopic2", "branch", "--format=%(refname:short)");
	}

	@Test
	void deleteTagFromRepositoryAndRemote() throws Exception {
		git(repo, "tag", "-a", "v1", "-m", "one");
		git(repo, "push", "-q", "origin", "v1");
		open();
		select("v1", false);
		run(ActionIds.branchDelete, true);
		press(dialog("Delete"), "Delete");
		until("", "ls-remote", "--tags", "origin");
		assertEquals("", git(repo, "tag"));
	}

	@Test
	void cherryPickCommitChosenInDialog() throws Exception {
		git(repo, "commit", "-q", "--allow-empty", "-m", "pick me");
		String pick = git(repo, "rev-parse", "HEAD");
		git(repo, "push", "-q", "origin", "main");
		git(repo, "reset", "-q", "--hard", "HEAD~1");
		open();
		run(ActionIds.cherryPick, false);
		Shell dialog = dialog("Cherry-Pick");
		select(dialog, pick);
		press(dialog, "Cherry-Pick Commit");
		until("pick me", "log", "-1", "--format=%s");
		assertNotEquals(pick, git(repo, "rev-parse", "HEAD"));
	}

	@Test
	void hardResetOverLocalChangesDiscardsThem() throws Exception {
		String first = git(repo, "rev-parse", "HEAD");
		GitOpsFixture.write(repo, "a.txt", "two\n");
		GitOpsFixture.commit(repo, "two");
		GitOpsFixture.write(repo, "a.txt", "dirty\n");
		open();
		select(frame.getShell(), first);
		run(ActionIds.resetAdvanced, true);
		Shell dialog = dialog("Reset");
		Button hard = find(dialog, Button.class, b -> label(b).contains("'hard'"));
		hard.setSelection(true);
		hard.notifyListeners(SWT.Selection, new Event());
		press(dialog, "Reset");
		press(dialog("Reset", "Save Stash"), "Discard");
		press(dialog("Reset", "Cancel", s -> find(s, Button.class, b -> b.getText().contains("Stash")) == null), "Discard");
		until(first, "rev-parse", "HEAD");
		assertEquals("", git(repo, "status", "--porcelain"));
	}

	@Test
	void interactiveRebaseDropsACommit() throws Exception {
		String base = git(repo, "rev-parse", "HEAD");
		for (String name : new String[] {"c1", "c2", "c3"}) {
			GitOpsFixture.write(repo, name + ".txt", name + "\n");
			GitOpsFixture.commit(repo, name);
		}
		open();
		select(frame.getShell(), git(repo, "rev-parse", "HEAD~2"));
		run(ActionIds.rebaseInteractive, true);
		Shell dialog = dialog("Rebase Interactive");
		Table steps = find(dialog, Table.class, t -> t.getItemCount() == 3);
		steps.setSelection(0);
		steps.notifyListeners(SWT.Selection, new Event());
		press(dialog, "Remove...");
		press(dialog("", "Remove", s -> s != dialog), "Remove");
		press(dialog, "Rebase");
		until("c2\nc1", "log", "--format=%s", base + "..HEAD");
	}

	@Test
	void conflictResolvedByTakingTheirs() throws Exception {
		git(repo, "checkout", "-q", "-b", "conf");
		GitOpsFixture.write(repo, "a.txt", "theirs\n");
		GitOpsFixture.commit(repo, "theirs");
		git(repo, "checkout", "-q", "main");
		GitOpsFixture.write(repo, "a.txt", "ours\n");
		GitOpsFixture.commit(repo, "ours");
		GitOpsFixture.gitRaw(repo, 1, "merge", "-q", "conf");
		open();
		Table[] files = new Table[1];
		app.pumpUntil(() -> (files[0] = find(frame.getShell(), Table.class, t -> t.isVisible() && t.getItemCount() == 1
			&& t.getItem(0).getData() instanceof NodeInfo entry && entry.getPath().toString().equals("/a.txt"))) != null, 30_000);
		files[0].notifyListeners(SWT.FocusIn, new Event());
		files[0].setSelection(0);
		Event click = new Event();
		click.item = files[0].getItem(0);
		files[0].notifyListeners(SWT.Selection, click);
		frame.branchNode.refresh();
		run(ActionIds.resolveTheirs, false);
		press(dialog("Resolve"), "Mark Resolved");
		until("M  a.txt", "--no-optional-locks", "status", "--porcelain");
		assertEquals("theirs", git(repo, "show", ":a.txt"));
	}

	private void open() throws Exception {
		app = WindowTestApp.get();
		frame = assertInstanceOf(WorkTreeFrame.class, app.open(repo));
	}

	/** Selects the ref of that name, remote or not, in the focused branches view. */
	private void select(String name, boolean remote) throws ReflectiveOperationException {
		Field panel = WorkTreeFrame.class.getDeclaredField("branchPanel");
		panel.setAccessible(true);
		ContentSink view = ((BranchPanel) panel.get(frame)).tree;
		app.pumpUntil(() -> view.selectMatching(item -> true, item -> item instanceof BranchNode node
			&& node.getState().getNameWithoutRemote().equals(name) && node.getState().hasRemote() == remote), 30_000);
		view.getControl().notifyListeners(SWT.FocusIn, new Event());
		frame.branchNode.refresh();
	}

	/** Selects the commit in the commit graph of the window or dialog, and focuses that graph. */
	private void select(Shell shell, String commitId) {
		TableHost[] host = new TableHost[1];
		Object[] row = new Object[1];
		app.pumpUntil(() -> {
			host[0] = find(shell, TableHost.class, h -> h.owner instanceof GraphView);
			row[0] = host[0] == null ? null : host[0].owner.getItems().stream()
				.filter(r -> r instanceof AbstractCommitNode n && n.getId() instanceof Sha1Digest d && d.toHexString().equals(commitId)).findFirst().orElse(null);
			return row[0] != null;
		}, 30_000);
		host[0].owner.setSelectedItemsList(true, List.of(row[0]));
		host[0].notifyListeners(SWT.FocusIn, new Event());
		frame.branchNode.refresh();
	}

	/** Runs the action as the view's context menu runs it (Journal or branches view), or as the Branch menu does. */
	private void run(ActionEvent id, boolean contextMenu) {
		ActionRegistry registry = frame.actionBindings.getMainRegistry();
		if (contextMenu) {
			registry = id == ActionIds.resetAdvanced || id == ActionIds.rebaseInteractive ? frame.actionBindings.getOtherRegistry() : frame.actionBindings.getSideRegistry();
		}
		Action action = registry.getAction(id);
		app.pumpUntil(action::isEnabled, 30_000);
		action.run();
	}

	/** Dispatches events until git prints the expected text for these arguments. */
	private void until(String expected, String... args) {
		app.pumpUntil(() -> {
			try {
				return git(repo, args).equals(expected);
			}
			catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}, 30_000);
	}

	private Shell dialog(String title) {
		return dialog(title, null, s -> true);
	}

	private Shell dialog(String title, String button) {
		return dialog(title, button, s -> true);
	}

	/** The open dialog of that title, with that button, that passes the test. */
	private Shell dialog(String title, String button, Predicate<Shell> test) {
		Shell[] found = new Shell[1];
		app.pumpUntil(() -> {
			found[0] = Arrays.stream(app.display.getShells()).filter(s -> !s.isDisposed() && s.isVisible() && s.getText().startsWith(title)
				&& (button == null || find(s, Button.class, b -> label(b).equals(button)) != null) && test.test(s)).findFirst().orElse(null);
			return found[0] != null;
		}, 30_000);
		return found[0];
	}

	private void press(Shell dialog, String label) {
		Button button = find(dialog, Button.class, b -> label(b).equals(label));
		app.pumpUntil(button::isEnabled, 10_000);
		button.notifyListeners(SWT.Selection, new Event());
	}

	private static String label(Button button) {
		return button.getText().replace("&", "").replaceAll(" +", " ").trim();
	}

	private static <T extends Control> T find(Composite parent, Class<T> type, Predicate<T> test) {
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child) && test.test(type.cast(child))) {
				return type.cast(child);
			}
			if (child instanceof Composite composite) {
				T found = find(composite, type, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
