package norterex;

import static norterex.GitOpsFixture.git;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInfo;
import org.junit.jupiter.api.io.TempDir;

import com.miratra.norterex.ActionIds;
import com.miratra.norterex.WindowTestApp;

/**
 * Branch and tag jobs of the main window, run as a user runs them: a ref selected in the branches
 * view, the action of its context menu or of the Branch menu, the dialog answered; git's state
 * after it. The clone w of a bare remote has main and, from the remote, origin/feature.
 */
class BranchesViewTest {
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

	/** Runs the action as the view's context menu runs it, or as the Branch menu does. */
	private void run(ActionEvent id, boolean contextMenu) {
		Action action = (contextMenu ? frame.actionBindings.getSideRegistry() : frame.actionBindings.getMainRegistry()).getAction(id);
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
		Shell[] found = new Shell[1];
		app.pumpUntil(() -> {
			found[0] = Arrays.stream(app.display.getShells()).filter(s -> !s.isDisposed() && s.isVisible() && s.getText().startsWith(title)).findFirst().orElse(null);
			return found[0] != null;
		}, 30_000);
		return found[0];
	}

	private void press(Shell dialog, String label) {
		Button button = find(dialog, Button.class, b -> b.getText().replace("&", "").equals(label));
		app.pumpUntil(button::isEnabled, 10_000);
		button.notifyListeners(SWT.Selection, new Event());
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
