package norterex;

import static com.miratra.norterex.WindowTestApp.find;
import static norterex.GitOpsFixture.commit;
import static norterex.GitOpsFixture.git;
import static norterex.GitOpsFixture.until;
import static norterex.GitOpsFixture.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInfo;
import org.junit.jupiter.api.io.CleanupMode;
import org.junit.jupiter.api.io.TempDir;

import com.miratra.norterex.ActionIds;
import com.miratra.norterex.WindowTestApp;
import stubs.lfs.LfsStub;

/**
 * Git-Flow, LFS, subtree and remote jobs of the main window, run as a user runs them: the action
 * as the window registers it, its dialog answered; git's state after it.
 */
class GitFlowLfsSubtreeWindowTest {
	static {
		// LFS locking on, as the low-level property a user sets; read once when the program's lock cache loads
		System.setProperty("norterex.status.lfs.locks", "true");
	}

	/** Shared by the tests, since the windows stay open on their repositories until the JVM ends. */
	@TempDir(cleanup = CleanupMode.NEVER)
	static Path tmp;

	private WindowTestApp app;
	private WorkTreeFrame frame;
	private Path dir;
	private Path repo;

	@BeforeEach
	void repository(TestInfo test) throws Exception {
		dir = tmp.resolve(test.getTestMethod().orElseThrow().getName());
		repo = GitOpsFixture.repo(dir, "w");
	}

	private void start(ActionEvent id, String title, String name) {
		run(id);
		Shell start = app.dialog(title);
		find(start, Text.class, t -> true).setText(name);
		press(title, "Start");
	}

	@Test
	void lfsTrackAPatternThenCommitTheTrackedFile() throws Exception {
		git(repo, "lfs", "install", "--local");
		write(repo, "big.bin", "large\n");
		open();
		selectFiles("/big.bin");
		run(ActionIds.lfsTrack);
		Shell track = app.dialog("LFS Track");
		find(track, Combo.class, c -> true).setText("*.bin");
		press("LFS Track", "OK");
		until(app, repo, "big.bin: filter: lfs", "check-attr", "filter", "big.bin");

		selectFiles("/.gitattributes", "/big.bin");
		run(ActionIds.stage);
		until(app, repo, "A  .gitattributes\nA  big.bin", "status", "--porcelain");
		Table index = find(frame.getShell(), Table.class, t -> "IndexTable".equals(t.getData("focus.subid")));
		app.pumpUntil(() -> index.getItemCount() == 2, 30_000);
		StyledText message = (StyledText) frame.commitView.getControl();
		Button commit = find(message.getParent(), Button.class, b -> b.getText().equals("Commit"));
		// the message is typed again if a refresh of the selection, slow under load, reset the view after it
		app.pumpUntil(() -> {
			if (message.getText().isEmpty()) {
				message.setText("large file");
			}
			return commit.isEnabled();
		}, 30_000);
		commit.notifyListeners(SWT.Selection, new Event());
		until(app, repo, "large file", "log", "-1", "--format=%s");
		assertEquals("big.bin", git(repo, "lfs", "ls-files", "--name-only"));
		assertTrue(git(repo, "cat-file", "-p", "HEAD:big.bin").startsWith("version https://git-lfs"));
	}

	@Test
	void lfsLockThenUnlockAFileAgainstTheLfsStandIn() throws Exception {
		try (LfsStub lfs = LfsStub.start(0)) {
			git(repo, "lfs", "install", "--local");
			git(repo, "config", "lfs.url", lfs.getUrl());
			git(repo, "lfs", "track", "*.bin");
			write(repo, "big.bin", "large\n");
			commit(repo, "large file");
			cloned();
			open();
			run(ActionIds.viewUnchanged);
			selectFiles("/big.bin");
			run(ActionIds.lfsLock);
			until(app, repo, "big.bin\tstub\tID:1", "lfs", "locks");
			run(ActionIds.lfsUnlock);
			until(app, repo, "", "lfs", "locks");
			run(ActionIds.viewUnchanged);
		}
	}

	@Test
	void fetchThenPullWithRebase() throws Exception {
		Path remote = cloned();
		Path other = dir.resolve("other");
		git(dir, "clone", "-q", remote.toString(), other.toString());
		write(other, "o.txt", "o\n");
		commit(other, "other");
		git(other, "push", "-q");
		write(repo, "w.txt", "w\n");
		commit(repo, "local");
		open();
		run(ActionIds.remoteFetch);
		until(app, repo, git(remote, "rev-parse", "main"), "rev-parse", "origin/main");

		app.pumpUntil(() -> {
			((Control) frame.treeController.getExpandedSet().iterator().next()).notifyListeners(SWT.FocusIn, new Event());
			frame.branchNode.refresh();
			return frame.branchNode.isFiles();
		}, 30_000);
		run(ActionIds.fetch);
		Shell pull = app.dialog("Pull");
		find(pull, Button.class, b -> b.getText().replace("&", "").startsWith("Merge")).setSelection(false);
		find(pull, Button.class, b -> b.getText().replace("&", "").startsWith("Rebase")).setSelection(true);
		press("Pull", "Pull");
		until(app, repo, "local\nother\nfirst", "log", "--format=%s");
		assertEquals(git(remote, "rev-parse", "main"), git(repo, "rev-parse", "HEAD~1"));
	}

	@Test
	void gitFlowLeavesMainAheadOfItsRemoteAndFastForwardsItWhenBehind() throws Exception {
		Path remote = cloned();
		git(repo, "branch", "develop");
		git(repo, "push", "-q", "origin", "develop");
		for (String[] key : new String[][] {{"branch.master", "main"}, {"branch.develop", "develop"}, {"prefix.feature", "feature/"},
			{"prefix.release", "release/"}, {"prefix.hotfix", "hotfix/"}, {"prefix.support", "support/"}, {"prefix.versiontag", ""}}) {
			git(repo, "config", "gitflow." + key[0], key[1]);
		}
		write(repo, "m.txt", "m\n");
		commit(repo, "ahead");
		git(repo, "checkout", "-q", "-b", "release/1.0", "develop");
		write(repo, "r.txt", "r\n");
		commit(repo, "release");
		open();
		// main is a commit ahead of origin/main: Finish Release merges the release into it as it is
		run(ActionIds.flowReleaseFinish);
		Shell finish = app.dialog("Finish Release");
		// the Commit Message box spans the dialog, as wide as its check boxes' column
		StyledText message = find(finish, StyledText.class, t -> true);
		assertTrue(message.getSize().x * 10 >= finish.getClientArea().width * 8, message.getSize() + " in " + finish.getClientArea());
		find(finish, Button.class, b -> b.getText().replace("&", "").startsWith("Push")).setSelection(false);
		press("Finish Release", "Finish");
		until(app, repo, "ahead\nrelease", "show", "-s", "--format=%s", "main^1", "main^2");

		// another clone moves origin/main on: Start Hotfix fast-forwards main to it
		git(repo, "push", "-q", "origin", "main");
		Path other = dir.resolve("other");
		git(dir, "clone", "-q", remote.toString(), other.toString());
		write(other, "o.txt", "o\n");
		commit(other, "other");
		git(other, "push", "-q");
		run(ActionIds.flowHotfixStart);
		press("Start Hotfix", "Start");
		press("Start Hotfix", "Fast-Forward");
		String moved = git(remote, "rev-parse", "main");
		until(app, repo, moved + "\n" + moved, "rev-parse", "main", "hotfix/1.0.1");
	}

	@Test
	void pushWithNewUpstreamThenRenameAndDeleteTheRemote() throws Exception {
		Path remote = cloned();
		git(repo, "checkout", "-q", "-b", "topic");
		write(repo, "t.txt", "t\n");
		commit(repo, "topic");
		open();
		run(ActionIds.push);
		press("Push", "Push");
		until(app, remote, git(repo, "rev-parse", "topic"), "rev-parse", "topic");
		until(app, repo, "origin/topic", "rev-parse", "--abbrev-ref", "topic@{upstream}");

		select(item -> item instanceof RemoteBranchEntry);
		run(ActionIds.remoteRename);
		Shell rename = app.dialog("Rename Remote");
		find(rename, Text.class, t -> true).setText("upstream");
		press("Rename Remote", "Rename");
		until(app, repo, "upstream", "remote");
		select(item -> item instanceof RemoteBranchEntry && item.toString().equals("Remote upstream"));
		run(ActionIds.remoteDelete);
		press("Delete Remote", "Delete");
		until(app, repo, "", "remote");
	}

	/** Makes a bare clone of the repository its origin, with main tracking origin/main. */
	private Path cloned() throws Exception {
		Path remote = dir.resolve("remote.git");
		git(dir, "init", "-q", "--bare", "-b", "main", remote.toString());
		git(repo, "remote", "add", "origin", remote.toString());
		git(repo, "push", "-q", "-u", "origin", "main");
		return remote;
	}

	/** Selects the matching item in the focused branches view. */
	private void select(Predicate<Object> item) throws Exception {
		Field panel = WorkTreeFrame.class.getDeclaredField("branchPanel");
		panel.setAccessible(true);
		ContentSink view = ((BranchPanel) panel.get(frame)).tree;
		app.pumpUntil(() -> view.selectMatching(any -> true, item), 30_000);
		view.getControl().notifyListeners(SWT.FocusIn, new Event());
	}

	/** Clicks the files of these paths in the window's file list. */
	private void selectFiles(String... paths) {
		Table table = find(frame.getShell(), Table.class, t -> "WtTable".equals(t.getData("focus.subid")));
		table.notifyListeners(SWT.FocusIn, new Event());
		app.pumpUntil(() -> {
			List<?> rows = frame.treeController.treeModel.getItems();
			table.setSelection(Arrays.stream(paths).mapToInt(p -> rows.indexOf(rows.stream().filter(r -> ((NodeInfo) r).getPath().toString().equals(p)).findFirst().orElse(null))).toArray());
			table.notifyListeners(SWT.Selection, new Event());
			frame.branchNode.refresh();
			return table.getSelectionCount() == paths.length;
		}, 30_000);
	}

	private void open() throws Exception {
		app = WindowTestApp.get();
		frame = assertInstanceOf(WorkTreeFrame.class, app.open(repo));
		app.pumpUntil(() -> frame.commitView.getControl().getEnabled(), 30_000);
		if (Arrays.stream(app.display.getShells()).anyMatch(s -> !s.isDisposed() && s.isVisible() && s.getText().equals("Password Store"))) {
			press("Password Store", "OK");
		}
	}

	private void run(ActionEvent id) {
		Action action = frame.actionBindings.getMainRegistry().getAction(id);
		app.pumpUntil(() -> {
			frame.branchNode.refresh();
			return action.isEnabled();
		}, 30_000);
		action.run();
	}

	/** Presses the button of that label in the dialog of that title, once one shows it. */
	private void press(String title, String label) {
		Button[] button = new Button[1];
		try {
			app.pumpUntil(() -> Arrays.stream(app.display.getShells()).anyMatch(s -> !s.isDisposed() && s.isVisible() && s.getText().startsWith(title)
				&& (button[0] = find(s, Button.class, b -> b.getText().replace("&", "").equals(label) && b.isEnabled())) != null), 30_000);
		}
		catch (AssertionError timedOut) {
			throw new AssertionError(title + ": " + label + " not among " + Arrays.stream(app.display.getShells()).filter(Shell::isVisible).map(s -> s.getText() + ": " + describe(s)).toList());
		}
		button[0].notifyListeners(SWT.Selection, new Event());
	}

	private static String describe(Composite parent) {
		StringBuilder text = new StringBuilder();
		for (Control child : parent.getChildren()) {
			text.append(child.getClass().getSimpleName()).append(child instanceof Button b ? "[" + b.getText() + "]" : child instanceof Label l ? "[" + l.getText() + "]" : "").append(' ');
			if (child instanceof Composite composite) {
				text.append(describe(composite));
			}
		}
		return text.toString();
	}
}
