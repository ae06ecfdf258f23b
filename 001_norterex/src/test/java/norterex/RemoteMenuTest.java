package norterex;

import static com.miratra.norterex.WindowTestApp.find;
import static norterex.GitOpsFixture.commit;
import static norterex.GitOpsFixture.git;
import static norterex.GitOpsFixture.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInfo;
import org.junit.jupiter.api.io.CleanupMode;
import org.junit.jupiter.api.io.TempDir;

import com.miratra.norterex.ActionIds;
import com.miratra.norterex.WindowTestApp;

/**
 * Remote menu jobs of the main window, run as a user runs them against a local bare repository:
 * the action of the Remote menu, its dialogs answered; git's state after it. The clone w of the
 * bare remote is one commit behind and one ahead of it.
 */
class RemoteMenuTest {
	/** Shared by the tests, since the windows stay open on their repositories until the JVM ends. */
	@TempDir(cleanup = CleanupMode.NEVER)
	static Path tmp;

	private WindowTestApp app;
	private WorkTreeFrame frame;
	private Path dir;
	private Path repo;
	private Path remote;

	@BeforeEach
	void divergedClone(TestInfo test) throws Exception {
		dir = tmp.resolve(test.getTestMethod().orElseThrow().getName());
		repo = GitOpsFixture.repo(dir, "w");
		remote = dir.resolve("remote.git");
		git(dir, "init", "-q", "--bare", "-b", "main", remote.toString());
		git(repo, "remote", "add", "origin", remote.toString());
		git(repo, "push", "-q", "-u", "origin", "main");
		git(dir, "clone", "-q", remote.toString(), "other");
		Path other = dir.resolve("other");
		write(other, "o.txt", "o\n");
		commit(other, "other");
		git(other, "push", "-q");
		write(repo, "w.txt", "w\n");
		commit(repo, "local");
	}

	@Test
	void syncPullsAndPushesAgainAfterItsPushIsRejected() throws Exception {
		git(repo, "config", "pull.rebase", "true");
		open();
		Action sync = frame.actionBindings.getMainRegistry().getAction(ActionIds.sync);
		app.pumpUntil(sync::isEnabled, 30_000);
		assertEquals("Sync", sync.getText());
		sync.run();
		press(app.dialog("Sync"), "Sync");
		until(repo, "local\nother\nfirst", "log", "--format=%s");
		until(remote, "local\nother\nfirst", "log", "--format=%s", "main");
		// the rejection that it handled does not report the sync failed
		assertThrows(AssertionError.class, () -> app.pumpUntil(() -> Arrays.stream(app.display.getShells()).anyMatch(s -> s.isVisible() && s.getText().startsWith("Command Failed")), 5_000));
	}

	@Test
	void pullOfTheSelectedRepositoryMergesWithAMergeCommit() throws Exception {
		git(repo, "config", "pull.rebase", "true");
		open();
		Control repositories = frame.treeController.getOwner().getControl();
		Action pull = frame.actionBindings.getMainRegistry().getAction(ActionIds.fetch);
		app.pumpUntil(() -> {
			repositories.notifyListeners(SWT.FocusIn, new Event());
			frame.branchNode.refresh();
			return frame.branchNode.isDirectories() && pull.isEnabled();
		}, 30_000);
		pull.run();
		Shell dialog = app.dialog("Pull");
		find(dialog, Button.class, b -> b.getText().replace("&", "").startsWith("Rebase")).setSelection(false);
		find(dialog, Button.class, b -> b.getText().replace("&", "").startsWith("Merge")).setSelection(true);
		press(dialog, "Pull");
		until(repo, git(remote, "rev-parse", "main"), "rev-parse", "HEAD^2");
		assertEquals("local", git(repo, "log", "-1", "--format=%s", "HEAD^1"));
	}

	@Test
	void addRemoteFromRemoteMenu() throws Exception {
		open();
		Action add = frame.actionBindings.getMainRegistry().getAction(ActionIds.remoteAdd);
		app.pumpUntil(add::isEnabled, 30_000);
		add.run();
		Shell dialog = app.dialog("Add Remote");
		Text url = find(dialog, Text.class, t -> true);
		Text name = find(dialog, Text.class, t -> t != url);
		// origin is taken, so no name is proposed until the URL proposes a free one
		assertEquals("", name.getText());
		url.setText(remote.toString());
		app.pumpUntil(() -> name.getText().equals("remote.git"), 10_000);
		name.setText("second");
		press(dialog, "OK");
		until(repo, "origin\nsecond", "remote");
		assertEquals(remote.toString(), git(repo, "remote", "get-url", "second"));
	}

	@Test
	void deletingATagInTheBranchesViewKeepsItOnTheRemote() throws Exception {
		git(repo, "tag", "t1");
		git(repo, "push", "-q", "origin", "t1");
		open();
		Action delete = selectInBranchesView(ActionIds.branchDelete, item -> item instanceof BranchNode node && node.getState().isTag() && node.getState().getNameWithoutRemote().equals("t1"));
		delete.run();
		press(app.dialog("Delete"), "Delete");
		until(repo, "", "tag");
		// the dialog names no remote, so the remote keeps the tag
		assertThrows(AssertionError.class, () -> app.pumpUntil(() -> !new java.io.File(remote.toFile(), "refs/tags/t1").exists(), 5_000));
	}

	@Test
	void setDepthOfAShallowCloneFetchesItsRemoteToThatDepth() throws Exception {
		repo = dir.resolve("shallow");
		git(dir, "clone", "-q", "--depth", "1", "file://" + remote, repo.toString());
		open();
		Action setDepth = selectInBranchesView(ActionIds.setDepth, item -> item instanceof RemoteBranchEntry entry && entry.getName().equals("origin"));
		setDepth.run();
		Shell dialog = app.dialog("Set Depth");
		find(dialog, Text.class, t -> true).setText("2");
		press(dialog, "Fetch");
		until(repo, "2", "rev-list", "--count", "origin/main");
	}

	@Test
	void fetchMoreAllCommitsUnshallowsTheCloneAndKeepsItsRemote() throws Exception {
		repo = dir.resolve("shallow");
		git(dir, "clone", "-q", "--depth", "1", "file://" + remote, repo.toString());
		open();
		Action fetchMore = selectInBranchesView(ActionIds.remoteFetchMore, item -> item instanceof RemoteBranchEntry entry && entry.getName().equals("origin"));
		fetchMore.run();
		// "Fetch all commits for existing branches" is the dialog's first choice
		press(app.dialog("Fetch More"), "Fetch");
		until(repo, "false", "rev-parse", "--is-shallow-repository");
		assertEquals("origin", git(repo, "remote"));
		assertEquals("2", git(repo, "rev-list", "--count", "origin/main"));
	}

	@Test
	void dialogFieldsSpanTheirDialogsAndShowTheirLabelsWhole() throws Exception {
		git(repo, "remote", "add", "mirror", remote.toString());
		open();
		Action add = frame.actionBindings.getMainRegistry().getAction(ActionIds.remoteAdd);
		app.pumpUntil(add::isEnabled, 30_000);
		add.run();
		Shell addRemote = app.dialog("Add Remote");
		Text url = find(addRemote, Text.class, t -> true);
		Text name = find(addRemote, Text.class, t -> t != url);
		Label nameLabel = find(addRemote, Label.class, l -> l.getText().replace("&", "").startsWith("Remote Name"));
		app.pumpUntil(() -> name.getSize().x > 0, 10_000);
		// both fields take the growing column up to the dialog's right edge, below each other
		assertEquals(url.getParent().getClientArea().width, url.getBounds().x + url.getBounds().width);
		assertEquals(url.getBounds().x, name.getBounds().x);
		assertEquals(url.getBounds().width, name.getBounds().width);
		assertTrue(nameLabel.getSize().x >= nameLabel.computeSize(SWT.DEFAULT, SWT.DEFAULT).x, "Remote Name label cut");
		addRemote.dispose();

		Shell pushTo = pushToOfMain();
		Combo target = find(pushTo, Combo.class, c -> true);
		Text ref = find(pushTo, Text.class, t -> true);
		Button tracked = find(pushTo, Button.class, b -> b.getText().replace("&", "").startsWith("Tracked"));
		app.pumpUntil(() -> ref.getSize().x > 0, 10_000);
		// the Custom Ref field ends where the Target Repository choice ends, and the radio shows its text whole
		assertEquals(target.toDisplay(0, 0).x + target.getSize().x, ref.toDisplay(0, 0).x + ref.getSize().x);
		assertTrue(tracked.getSize().x >= tracked.computeSize(SWT.DEFAULT, SWT.DEFAULT).x, "Tracked or matching branch cut");
		pushTo.dispose();

		// Pull's Fetch From choice, below Fetch from all remotes, and Remote Properties' URL reach the dialog's right edge
		git(repo, "config", "pull.rebase", "true");
		Control repositories = frame.treeController.getOwner().getControl();
		Action pull = frame.actionBindings.getMainRegistry().getAction(ActionIds.fetch);
		app.pumpUntil(() -> {
			repositories.notifyListeners(SWT.FocusIn, new Event());
			frame.branchNode.refresh();
			return pull.isEnabled();
		}, 30_000);
		pull.run();
		Shell pullDialog = app.dialog("Pull");
		Combo from = find(pullDialog, Combo.class, c -> true);
		app.pumpUntil(() -> from.getSize().x > 0, 10_000);
		assertEquals(from.getParent().getClientArea().width, from.getBounds().x + from.getBounds().width);
		pullDialog.dispose();

		Field panel = WorkTreeFrame.class.getDeclaredField("branchPanel");
		panel.setAccessible(true);
		ContentSink view = ((BranchPanel) panel.get(frame)).tree;
		app.pumpUntil(() -> view.selectMatching(item -> true, item -> item instanceof RemoteBranchEntry entry && entry.getName().startsWith("mirror")), 30_000);
		view.getControl().notifyListeners(SWT.FocusIn, new Event());
		Action properties = frame.actionBindings.getMainRegistry().getAction(ActionIds.remoteProperties);
		app.pumpUntil(() -> {
			frame.branchNode.refresh();
			return properties.isEnabled();
		}, 30_000);
		properties.run();
		Shell remoteProperties = app.dialog("Remote Properties");
		Text fetchUrl = find(remoteProperties, Text.class, t -> true);
		remoteProperties.setSize(600, remoteProperties.getSize().y);
		app.pumpUntil(() -> fetchUrl.getBounds().x + fetchUrl.getBounds().width == fetchUrl.getParent().getClientArea().width && fetchUrl.getSize().x > 300, 10_000);
		remoteProperties.dispose();

		// Repository Settings' Tag-Grouping page: Single Patterns lies below Group Patterns and its hint, not over them
		frame.actionBindings.getMainRegistry().getAction(ActionIds.repositorySettings).run();
		Shell settings = app.dialog("Repository Settings");
		find(settings, Label.class, l -> l.getText().trim().equals("Tag-Grouping")).notifyListeners(SWT.MouseUp, new Event());
		Label groupLabel = find(settings, Label.class, l -> l.getText().replace("&", "").startsWith("Group Patterns"));
		Text group = find(groupLabel.getParent(), Text.class, t -> true);
		Text single = find(groupLabel.getParent(), Text.class, t -> t != group);
		app.pumpUntil(() -> single.toDisplay(0, 0).y > group.toDisplay(0, 0).y + group.getSize().y, 10_000);
		settings.dispose();
	}

	@Test
	void pushToChosenOfTwoRemotes() throws Exception {
		Path mirror = dir.resolve("mirror.git");
		git(dir, "init", "-q", "--bare", "-b", "main", mirror.toString());
		git(repo, "remote", "add", "mirror", mirror.toString());
		Shell dialog = pushToOfMain();
		Combo target = find(dialog, Combo.class, c -> true);
		target.select(Arrays.asList(target.getItems()).indexOf(Arrays.stream(target.getItems()).filter(i -> i.startsWith("mirror")).findFirst().orElseThrow()));
		target.notifyListeners(SWT.Selection, new Event());
		press(dialog, "Push");
		until(mirror, git(repo, "rev-parse", "main"), "rev-parse", "main");
	}

	@Test
	void pushToOfARemotePushesItsBranchesToTheOtherRemote() throws Exception {
		Path mirror = dir.resolve("mirror.git");
		git(dir, "init", "-q", "--bare", "-b", "main", mirror.toString());
		git(repo, "remote", "add", "mirror", mirror.toString());
		open();
		selectInBranchesView(ActionIds.pushTo, item -> item instanceof RemoteBranchEntry entry && entry.getName().equals("origin")).run();
		Shell dialog = app.dialog("Push To");
		Combo target = find(dialog, Combo.class, c -> true);
		target.select(Arrays.asList(target.getItems()).indexOf(Arrays.stream(target.getItems()).filter(i -> i.startsWith("mirror")).findFirst().orElseThrow()));
		target.notifyListeners(SWT.Selection, new Event());
		press(dialog, "Push");
		// origin's branch as the clone knows it, not the clone's own main, which is one commit ahead
		until(mirror, git(repo, "rev-parse", "origin/main"), "rev-parse", "main");
	}

	@Test
	void pushToTheOneRemoteWithForce() throws Exception {
		git(repo, "fetch", "-q");
		WindowTestApp.get().model.getSettings().getActionSettings().setHistoryPolicy(HistoryRewritePolicy.ALL);
		try {
			Shell dialog = pushToOfMain();
			Button tracked = find(dialog, Button.class, b -> b.getText().replace("&", "").startsWith("Tracked"));
			Button force = find(dialog, Button.class, b -> b.getText().replace("&", "").startsWith("Force"));
			// the target choice and the force option are laid out with a width
			app.pumpUntil(() -> tracked.getParent().getSize().x > 0 && force.getSize().x > 0, 10_000);
			force.setSelection(true);
			force.notifyListeners(SWT.Selection, new Event());
			Shell[] confirm = new Shell[1];
			app.pumpUntil(() -> Arrays.stream(app.display.getShells()).anyMatch(s -> s != dialog && s.isVisible() && s.getText().startsWith("Push To") && (confirm[0] = s) != null), 10_000);
			press(confirm[0], "Force Push");
			press(dialog, "Push");
			until(remote, git(repo, "rev-parse", "main"), "rev-parse", "main");
		}
		finally {
			app.model.getSettings().getActionSettings().setHistoryPolicy(HistoryRewritePolicy.NONE);
		}
	}

	@Test
	void pushToGerritForReview() throws Exception {
		Path hook = repo.resolve(".git/hooks/commit-msg");
		java.nio.file.Files.writeString(hook, "#!/bin/sh\n# stands in for the Gerrit Code Review hook\nexit 0\n");
		hook.toFile().setExecutable(true);
		open();
		Field field = BindableItem.class.getDeclaredField("action");
		field.setAccessible(true);
		Action gerrit = null;
		for (Object item : ((ActionRegistryImpl) frame.actionBindings.getSideRegistry()).getActions()) {
			if (item instanceof BindableItem bindable && field.get(bindable) instanceof GerritPushHandler) {
				gerrit = bindable;
			}
		}
		app.pumpUntil(gerrit::isEnabled, 30_000);
		gerrit.run();
		press(app.dialog("Push to Gerrit"), "OK");
		until(remote, git(repo, "rev-parse", "main"), "rev-parse", "refs/for/main");
	}

	private void open() throws Exception {
		app = WindowTestApp.get();
		frame = assertInstanceOf(WorkTreeFrame.class, app.open(repo));
	}

	/** Selects the items that the test accepts in the branches view; the action once the selection enables it. */
	private Action selectInBranchesView(ActionEvent id, Predicate<Object> item) throws Exception {
		Field panel = WorkTreeFrame.class.getDeclaredField("branchPanel");
		panel.setAccessible(true);
		ContentSink view = ((BranchPanel) panel.get(frame)).tree;
		app.pumpUntil(() -> view.selectMatching(any -> true, item), 30_000);
		view.getControl().notifyListeners(SWT.FocusIn, new Event());
		frame.branchNode.refresh();
		Action action = frame.actionBindings.getMainRegistry().getAction(id);
		app.pumpUntil(action::isEnabled, 30_000);
		return action;
	}

	/** Opens the window, selects the local main in its branches view and runs Push To on it. */
	private Shell pushToOfMain() throws Exception {
		open();
		Action pushTo = selectInBranchesView(ActionIds.pushTo, item -> item instanceof BranchNode node
			&& node.getState().getNameWithoutRemote().equals("main") && !node.getState().hasRemote());
		pushTo.run();
		return app.dialog("Push To");
	}

	/** Dispatches events until git succeeds and prints the expected text for these arguments there. */
	private void until(Path in, String expected, String... args) {
		app.pumpUntil(() -> {
			try {
				return git(in, args).equals(expected);
			}
			catch (Exception | AssertionError notYet) {
				return false;
			}
		}, 30_000);
	}

	private void press(Shell dialog, String label) {
		Button button = find(dialog, Button.class, b -> b.getText().replace("&", "").equals(label));
		app.pumpUntil(button::isEnabled, 10_000);
		button.notifyListeners(SWT.Selection, new Event());
	}
}
