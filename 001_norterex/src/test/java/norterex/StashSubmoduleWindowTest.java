package norterex;

import static com.miratra.norterex.WindowTestApp.find;
import static norterex.GitOpsFixture.commit;
import static norterex.GitOpsFixture.git;
import static norterex.GitOpsFixture.until;
import static norterex.GitOpsFixture.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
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

/**
 * Stash, submodule, worktree, bisect and Git-Flow jobs of the main window, run as a user runs
 * them: the action as the window registers it, its dialog answered; git's state after it.
 */
class StashSubmoduleWindowTest {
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

	@Test
	void applyAndDropButtonShowsItsAmpersand() throws Exception {
		write(repo, "a.txt", "changed\n");
		git(repo, "stash", "-q");
		open();
		select(item -> item instanceof StashEntry);
		run(ActionIds.stashApply);
		Shell dialog = app.dialog("Apply Stash");
		// a lone '&' marks a mnemonic, drawn as a blank when nothing follows; '&&' is drawn as '&'
		assertTrue(find(dialog, Button.class, b -> {
			MnemonicText drawn = new MnemonicText();
			drawn.parseLabel(b.getText());
			return drawn.getText().equals("Apply & Drop");
		}) != null, describe(dialog));
		press(dialog, "Apply & Drop");
		until(app, repo, "", "stash", "list");
		until(app, repo, " M a.txt", "status", "--porcelain");
	}

	@Test
	void stashSaveWithMessageAndUntrackedThenPopAndDrop() throws Exception {
		write(repo, "a.txt", "changed\n");
		write(repo, "u.txt", "untracked\n");
		open();
		app.model.getSettings().getActionSettings().getStashOptions().setIncludeUntrackedFiles(true);
		run(ActionIds.stashSave);
		Shell save = app.dialog("Save Stash");
		find(save, Text.class, t -> true).setText("work in progress");
		press(save, "OK");
		until(app, repo, "On main: work in progress", "stash", "list", "--format=%s");
		until(app, repo, "", "status", "--porcelain");
		// Rename Stash shows the message under its label and renames the stash
		select(item -> item instanceof StashEntry);
		run(ActionIds.stashRename);
		Shell rename = app.dialog("Rename");
		find(rename, Text.class, t -> t.getText().equals("On main: work in progress")).setText("renamed work");
		press(rename, "Rename");
		until(app, repo, "renamed work", "stash", "list", "--format=%gs");

		select(item -> item instanceof StashEntry);
		int before = app.context.getFrameManager().getFrames().size();
		Action show = frame.actionBindings.getSideRegistry().getAction(ActionIds.log);
		app.pumpUntil(show::isEnabled, 30_000);
		assertEquals("Show Content in Log", show.getText());
		show.run();
		app.pumpUntil(() -> app.context.getFrameManager().getFrames().size() > before, 30_000);
		LogPanel log = assertInstanceOf(LogPanel.class, app.context.getFrameManager().getFrames().stream().skip(before).findFirst().orElseThrow());
		String stash = git(repo, "rev-parse", "stash@{0}");
		RefLogPanelModel graph = log.graphController.getGraphView();
		app.pumpUntil(() -> graph.listCommits().stream().anyMatch(n -> n.getCommitId() != null && n.getCommitId().toHexString().equals(stash)), 30_000);
		graph.setSelectedCommits(graph.listCommits().stream().filter(n -> n.getCommitId() != null && n.getCommitId().toHexString().equals(stash)).toList(), true);
		app.pumpUntil(() -> !log.diffPanel.filesTable.getRows().isEmpty(), 30_000);
		assertEquals("a.txt", ((FileItem) log.diffPanel.filesTable.getRows().getFirst()).getPath().toRelativeString());

		select(item -> item instanceof StashEntry);
		run(ActionIds.stashApply);
		press(app.dialog("Apply Stash"), "Apply");
		until(app, repo, " M a.txt\n?? u.txt", "status", "--porcelain");
		assertEquals(1, git(repo, "stash", "list").lines().count());
		select(item -> item instanceof StashEntry);
		run(ActionIds.stashDrop);
		press(app.dialog("Drop Stash"), "Drop Stash");
		until(app, repo, "", "stash", "list");

		run(ActionIds.stashSave);
		press(app.dialog("Save Stash"), "OK");
		until(app, repo, "", "status", "--porcelain");
		select(item -> item instanceof StashEntry);
		run(ActionIds.stashApply);
		press(app.dialog("Apply Stash"), "Apply & Drop");
		until(app, repo, "", "stash", "list");
		until(app, repo, " M a.txt\n?? u.txt", "status", "--porcelain");
	}

	@Test
	void garbageCollectorFromTheLocalMenuPacksTheLooseObjects() throws Exception {
		open();
		run(ActionIds.localGc);
		press(app.dialog("Run Garbage Collector"), "Run Garbage Collector");
		until(app, repo, "0 objects, 0 kilobytes", "count-objects");
	}

	@Test
	void bisectMarksFromTheBisectMenuThenLeavesAtTheFirstBadCommit() throws Exception {
		String good = git(repo, "rev-parse", "HEAD");
		git(repo, "branch", "base");
		for (int i = 2; i <= 5; i++) {
			write(repo, "a.txt", (i >= 3 ? "bad " : "good ") + i + "\n");
			commit(repo, "c" + i);
		}
		String firstBad = git(repo, "rev-parse", "HEAD~2");
		open();
		run(ActionIds.bisectStart);
		press(app.dialog("Start Bisect"), "Start Bisect");
		until(app, repo, "main", "rev-parse", "--abbrev-ref", "HEAD");
		app.pumpUntil(() -> BisectActions.getBisectHeadRef(frame.branchNode.getRepositoryOrNull()) != null, 30_000);
		run(ActionIds.bisectBad);
		until(app, repo, git(repo, "rev-parse", "HEAD"), "rev-parse", "refs/bisect/bad");

		// the first commit's branch is checked out from the branches view, marked good from the Bisect menu
		select(item -> item instanceof BranchNode node && node.getState().getNameWithoutRemote().equals("base"));
		Action checkout = frame.actionBindings.getSideRegistry().getAction(ActionIds.checkout);
		app.pumpUntil(checkout::isEnabled, 30_000);
		checkout.run();
		press(app.dialog("Check Out"), "Checkout");
		until(app, repo, good, "rev-parse", "HEAD");
		run(ActionIds.bisectGood);
		until(app, repo, good, "rev-parse", "refs/bisect/good-" + good);

		// git checks out the commits to test; each is marked from the Bisect menu
		String tested = good;
		while (true) {
			String before = tested;
			app.pumpUntil(() -> finished() != null || !head().equals(before), 30_000);
			if (finished() != null) {
				break;
			}
			tested = head();
			run(Files.readString(repo.resolve("a.txt")).startsWith("good") ? ActionIds.bisectGood : ActionIds.bisectBad);
		}
		assertEquals(firstBad, git(repo, "rev-parse", "refs/bisect/bad"));
		assertTrue(describe(finished()).contains("ID: " + firstBad.substring(0, 7)), "the dialog names the first bad commit");
		press(finished(), "Leave Bisect");
		until(app, repo, "refs/heads/main", "symbolic-ref", "HEAD");
		app.pumpUntil(() -> !Files.exists(repo.resolve(".git/BISECT_START")), 30_000);
	}

	@Test
	void submoduleAddResetInitializeAndUnregister() throws Exception {
		Path lib = GitOpsFixture.repo(dir, "lib");
		open();
		run(ActionIds.submoduleRegister);
		Shell wizard = app.dialog("Add Submodule");
		Combo url = find(wizard, Combo.class, c -> c.isVisible());
		url.setText(lib.toString());
		url.notifyListeners(SWT.Modify, new Event());
		press(wizard, "Next >");
		Text path = find(wizard, Text.class, t -> Arrays.stream(t.getParent().getChildren()).anyMatch(l -> l instanceof Label label && label.getText().equals("&Relative Path")));
		app.pumpUntil(path::isVisible, 30_000);
		assertEquals("lib", path.getText());
		press(wizard, "Finish");
		until(app, repo, "A  .gitmodules\nA  lib", "status", "--porcelain");
		String recorded = git(lib, "rev-parse", "HEAD");
		assertEquals(recorded, git(repo.resolve("lib"), "rev-parse", "HEAD"));
		commit(repo, "add lib");

		// lib moved on in its checkout: Reset updates it to the commit that the parent records
		write(lib, "l.txt", "l\n");
		commit(lib, "lib 2");
		git(repo.resolve("lib"), "pull", "-q");
		selectFile("/lib");
		run(ActionIds.submoduleReset);
		press(app.dialog("Reset Submodule"), "Reset");
		until(app, repo.resolve("lib"), recorded, "rev-parse", "HEAD");

		// a clone of the parent initializes lib, still listed once the window has refreshed the
		// clone's index (which rescans the clone's root alone)
		git(dir, "clone", "-q", repo.toString(), "clone");
		Path clone = dir.resolve("clone");
		FileTime cloned = Files.getLastModifiedTime(clone.resolve(".git/index"));
		frame = assertInstanceOf(WorkTreeFrame.class, app.open(clone));
		long refreshed = System.currentTimeMillis() + 3000;
		app.pumpUntil(() -> System.currentTimeMillis() > refreshed && !cloned.equals(modified(clone.resolve(".git/index"))), 30_000);
		selectFile("/lib");
		run(ActionIds.submoduleInit);
		Shell init = app.dialog("Initialize Submodule");
		assertEquals(lib.toString(), find(init, Text.class, t -> true).getText());
		press(init, "Initialize & Pull");
		until(app, clone, lib.toString(), "config", "submodule.lib.url");
		until(app, clone.resolve("lib"), recorded, "rev-parse", "HEAD");
		// the Repositories view names lib's row below the clone's root directory row
		RepoTreePanel tree = frame.treeController.tree;
		app.pumpUntil(() -> tree.getItemMap().values().stream().map(r -> ((RepoNode) r).getRootDirectory().findChild("lib"))
			.anyMatch(row -> row != null && tree.nodeRenderer.describe(row).equals("lib")), 30_000);

		// Unregister removes it from the index and .gitmodules
		selectFile("/lib");
		run(ActionIds.submoduleUnregister);
		press(app.dialog("Unregister Submodule"), "Unregister");
		until(app, clone, "M  .gitmodules\nD  lib", "status", "--porcelain");
		assertEquals("", Files.readString(clone.resolve(".gitmodules")));
	}

	@Test
	void fetchOnAnUninitializedSubmoduleOffersItsPull() throws Exception {
		Path lib = GitOpsFixture.repo(dir, "lib");
		git(repo, "-c", "protocol.file.allow=always", "submodule", "add", "-q", lib.toString(), "lib");
		commit(repo, "add lib");
		git(dir, "clone", "-q", repo.toString(), "clone");
		Path clone = dir.resolve("clone");
		app = WindowTestApp.get();
		frame = assertInstanceOf(WorkTreeFrame.class, app.open(clone));
		selectFile("/lib");
		// Remote > Fetch, enabled on the uninitialized submodule, asks to pull it as the Fetch toolbar command does
		run(ActionIds.remoteFetch);
		press(app.dialog("Pull Submodule"), "Pull");
		until(app, clone.resolve("lib"), git(lib, "rev-parse", "HEAD"), "rev-parse", "HEAD");
	}

	@Test
	void selectDirectoryOnASubmoduleInADirectorySelectsItsRepositoryRow() throws Exception {
		Path lib = GitOpsFixture.repo(dir, "lib");
		// in a tracked directory, which the Repositories view lists with lib's row below it
		git(repo, "-c", "protocol.file.allow=always", "submodule", "add", "-q", lib.toString(), "libs/lib");
		commit(repo, "add lib");
		Path sub = repo.resolve("libs/lib");
		// lib's checkout moves on, so that the parent's file list shows it
		write(sub, "l.txt", "l\n");
		commit(sub, "lib 2");
		write(sub, "n.txt", "n\n");
		open();
		selectFile("/libs/lib");
		run(ActionIds.selectDirectory);
		// lib's own row is selected: lib is the repository shown, with its files
		app.pumpUntil(() -> {
			frame.branchNode.refresh();
			return frame.branchNode.getRepository() != null && frame.branchNode.getRepository().getRootPath().equals(sub)
				&& frame.treeController.treeModel.getItems().stream().anyMatch(r -> ((NodeInfo) r).getPath().toString().equals("/n.txt"));
		}, 30_000);
	}

	@Test
	void worktreeAddOpensItAndPruneDropsItOnceGone() throws Exception {
		git(repo, "branch", "feature");
		open();
		selectRepositoryRow();
		run(ActionIds.worktreeAdd);
		Shell add = app.dialog("Add Worktree");
		assertEquals(dir.resolve("w-feature").toString(), find(add, Text.class, t -> true).getText());
		press(add, "OK");
		Path linked = dir.resolve("w-feature");
		until(app, linked, "refs/heads/feature", "symbolic-ref", "HEAD");
		app.pumpUntil(() -> app.context.getFrameManager().getFrames().stream().anyMatch(f -> f instanceof RepositoryFrame shown
			&& shown.getSelection().stream().anyMatch(r -> ((RepositoryListEntry) r).getAbsolutePath().equals(linked))), 30_000);

		try (Stream<Path> files = Files.walk(linked)) {
			files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
		}
		run(ActionIds.worktreePrune);
		press(app.dialog("Prune Obsolete Worktrees"), "Prune Worktrees");
		app.pumpUntil(() -> !Files.exists(repo.resolve(".git/worktrees/w-feature")), 30_000);
	}

	@Test
	void worktreeAddForABranchNameTypedIntoTheCombo() throws Exception {
		git(repo, "branch", "feature");
		git(repo, "branch", "topic");
		open();
		selectRepositoryRow();
		run(ActionIds.worktreeAdd);
		Shell add = app.dialog("Add Worktree");
		find(add, Combo.class, c -> true).setText("topic");
		find(add, Text.class, t -> true).setText(dir.resolve("w-topic").toString());
		press(add, "OK");
		until(app, dir.resolve("w-topic"), "refs/heads/topic", "symbolic-ref", "HEAD");
	}

	@Test
	void gitFlowConfigureFeatureReleaseHotfixStartAndFinishThenSupportStart() throws Exception {
		open();
		run(ActionIds.flowConfigure);
		Shell configure = app.dialog("Configure Git-Flow");
		Button light = find(configure, Button.class, b -> b.getText().startsWith("&Light"));
		Button full = find(configure, Button.class, b -> b.getText().startsWith("&Full"));
		light.setSelection(false);
		full.setSelection(true);
		full.notifyListeners(SWT.Selection, new Event());
		field(configure, "&Master Branch").setText("main");
		press(configure, "OK");
		until(app, repo, "gitflow.branch.develop develop\ngitflow.branch.master main", "config", "--get-regexp", "gitflow.branch");
		until(app, repo, git(repo, "rev-parse", "main"), "rev-parse", "develop");

		run(ActionIds.flowFeatureStart);
		Shell start = app.dialog("Start Feature");
		field(start, "&Feature Name").setText("login");
		press(start, "Start");
		until(app, repo, "refs/heads/feature/login", "symbolic-ref", "HEAD");
		assertEquals(git(repo, "rev-parse", "develop"), git(repo, "rev-parse", "HEAD"));
		write(repo, "f.txt", "f\n");
		commit(repo, "feature work");
		run(ActionIds.flowFeatureFinish);
		Shell finish = app.dialog("Finish Feature");
		// nothing to fetch from: there is no remote
		find(finish, Button.class, b -> b.getText().startsWith("&Fetch")).setSelection(false);
		press(finish, "Finish");
		until(app, repo, "refs/heads/develop", "symbolic-ref", "HEAD");
		until(app, repo, "feature work", "log", "-1", "--format=%s", "develop^2");
		until(app, repo, "develop\nmain", "branch", "--format=%(refname:short)");

		run(ActionIds.flowReleaseStart);
		Shell release = app.dialog("Start Release");
		assertEquals("1.0", field(release, "&Release Name").getText());
		find(release, Button.class, b -> b.getText().startsWith("&Fetch")).setSelection(false);
		press(release, "Start");
		until(app, repo, "refs/heads/release/1.0", "symbolic-ref", "HEAD");
		run(ActionIds.flowReleaseFinish);
		Shell releaseFinish = app.dialog("Finish Release");
		press(releaseFinish, "Finish");
		until(app, repo, "develop\nmain", "branch", "--format=%(refname:short)");
		until(app, repo, git(repo, "rev-parse", "main"), "rev-parse", "1.0^{commit}");
		until(app, repo, "", "branch", "--no-merged", "develop");

		run(ActionIds.flowHotfixStart);
		Shell hotfix = app.dialog("Start Hotfix");
		assertEquals("1.0.1", field(hotfix, "&Hotfix Name").getText());
		find(hotfix, Button.class, b -> b.getText().startsWith("&Fetch")).setSelection(false);
		press(hotfix, "Start");
		until(app, repo, "refs/heads/hotfix/1.0.1", "symbolic-ref", "HEAD");
		assertEquals(git(repo, "rev-parse", "main"), git(repo, "rev-parse", "HEAD"));
		write(repo, "h.txt", "h\n");
		commit(repo, "fix");
		untilListed("hotfix/1.0.1");
		run(ActionIds.flowHotfixFinish);
		Shell hotfixFinish = app.dialog("Finish Hotfix");
		find(hotfixFinish, Button.class, b -> b.getText().startsWith("&Fetch")).setSelection(false);
		press(hotfixFinish, "Finish");
		until(app, repo, "develop\nmain", "branch", "--format=%(refname:short)");
		until(app, repo, git(repo, "rev-parse", "main"), "rev-parse", "1.0.1^{commit}");
		assertEquals("fix", git(repo, "log", "-1", "--format=%s", "main^2"));
		until(app, repo, "", "branch", "--no-merged", "develop");

		run(ActionIds.flowSupportStart);
		Shell support = app.dialog("Start Support");
		find(support, Button.class, b -> b.getText().startsWith("&Fetch")).setSelection(false);
		press(support, "Start");
		until(app, repo, "refs/heads/support/1.0.1", "symbolic-ref", "HEAD");
		assertEquals(git(repo, "rev-parse", "main"), git(repo, "rev-parse", "HEAD"));
	}

	@Test
	void gitFlowFinishesAFeatureWithDevelopMissingOnTheRemoteAndAnUnpushedHotfix() throws Exception {
		Path remote = dir.resolve("remote.git");
		git(dir, "init", "-q", "--bare", "-b", "main", remote.toString());
		git(repo, "remote", "add", "origin", remote.toString());
		git(repo, "push", "-q", "-u", "origin", "main");
		open();
		// the Git-Flow menu lists each of its items once
		MenuItem branchMenu = Arrays.stream(frame.getShell().getMenuBar().getItems()).filter(i -> i.getText().replace("&", "").equals("Branch")).findFirst().orElseThrow();
		branchMenu.getMenu().notifyListeners(SWT.Show, new Event());
		Menu flow = Arrays.stream(branchMenu.getMenu().getItems()).filter(i -> i.getText().replace("&", "").equals("Git-Flow")).findFirst().orElseThrow().getMenu();
		flow.notifyListeners(SWT.Show, new Event());
		List<String> items = Arrays.stream(flow.getItems()).map(i -> i.getText().replace("&", "")).filter(t -> !t.isEmpty()).toList();
		assertEquals(items.size(), items.stream().distinct().count(), items.toString());

		run(ActionIds.flowConfigure);
		Shell configure = app.dialog("Configure Git-Flow");
		Button light = find(configure, Button.class, b -> b.getText().startsWith("&Light"));
		Button full = find(configure, Button.class, b -> b.getText().startsWith("&Full"));
		light.setSelection(false);
		full.setSelection(true);
		full.notifyListeners(SWT.Selection, new Event());
		// the type's radios lie above the branch fields, not on them
		Text develop = field(configure, "&Develop Branch");
		assertTrue(app.display.map(light.getParent(), null, light.getBounds()).y + light.getSize().y <= app.display.map(develop.getParent(), null, develop.getBounds()).y);
		field(configure, "&Master Branch").setText("main");
		press(configure, "OK");
		until(app, repo, git(repo, "rev-parse", "main"), "rev-parse", "develop");

		run(ActionIds.flowFeatureStart);
		Shell start = app.dialog("Start Feature");
		field(start, "&Feature Name").setText("login");
		press(start, "Start");
		until(app, repo, "refs/heads/feature/login", "symbolic-ref", "HEAD");
		write(repo, "f.txt", "f\n");
		commit(repo, "feature work");
		run(ActionIds.flowFeatureFinish);
		Shell finish = app.dialog("Finish Feature");
		// with the dialog's defaults: develop, which the remote lacks, is not fetched
		assertTrue(find(finish, Button.class, b -> b.getText().startsWith("&Fetch")).getSelection());
		press(finish, "Finish");
		until(app, repo, "feature work", "log", "-1", "--format=%s", "develop^2");
		until(app, repo, "develop\nmain", "branch", "--format=%(refname:short)");

		// a hotfix that was never pushed is finished without an attempt to delete it on the remote
		run(ActionIds.flowHotfixStart);
		Shell hotfix = app.dialog("Start Hotfix");
		find(hotfix, Button.class, b -> b.getText().startsWith("&Fetch")).setSelection(false);
		press(hotfix, "Start");
		until(app, repo, "refs/heads/hotfix/1.0.1", "symbolic-ref", "HEAD");
		write(repo, "h.txt", "h\n");
		commit(repo, "fix");
		untilListed("hotfix/1.0.1");
		run(ActionIds.flowHotfixFinish);
		Shell hotfixFinish = app.dialog("Finish Hotfix");
		find(hotfixFinish, Button.class, b -> b.getText().startsWith("&Fetch")).setSelection(false);
		press(hotfixFinish, "Finish");
		until(app, remote, "1.0.1", "tag");
		until(app, repo, "develop\nmain", "branch", "--format=%(refname:short)");
		assertThrows(AssertionError.class, () -> app.pumpUntil(() -> Arrays.stream(app.display.getShells()).anyMatch(s -> s.isVisible() && s.getText().startsWith("Command ")), 5_000));
	}

	@Test
	void subtreeAddPullSplitAndPush() throws Exception {
		// a history of its own, not sharing the parent's first commit
		Path lib = dir.resolve("lib");
		git(dir, "init", "-q", "-b", "main", lib.toString());
		write(lib, "b.txt", "b\n");
		commit(lib, "lib 1");
		Path server = dir.resolve("lib.git");
		git(dir, "clone", "-q", "--bare", lib.toString(), server.toString());
		git(lib, "remote", "add", "origin", server.toString());
		open();
		run(ActionIds.subtreeAdd);
		Shell add = app.dialog("Add Subtree");
		Combo url = find(add, Combo.class, Combo::isVisible);
		url.setText(server.toString());
		url.notifyListeners(SWT.Modify, new Event());
		press(add, "Next >");
		Text path = field(add, "&Relative Path");
		app.pumpUntil(path::isVisible, 30_000);
		// a cleared Relative Path keeps Finish disabled
		path.setText("");
		Button finish = find(add, Button.class, b -> b.getText().replace("&", "").equals("Finish"));
		while (app.display.readAndDispatch()) {
			// the check of the cleared field
		}
		assertFalse(finish.isEnabled());
		path.setText("lib");
		// with the local branch that the wizard proposes: lib/main, named like lib's remote-tracking branch
		Button local = find(add, Button.class, b -> b.getText().replace("&", "").startsWith("Create local branch"));
		local.setSelection(true);
		local.notifyListeners(SWT.Selection, new Event());
		field(add, "R&emote").setText("lib");
		press(add, "Finish");
		until(app, repo, "b", "show", "HEAD:lib/b.txt");
		press(app.dialog("Add Subtree"), "OK");

		// lib moves on: Subtree Merge (the pull) merges its branch into the subtree
		write(lib, "l.txt", "l\n");
		commit(lib, "lib 2");
		git(lib, "push", "-q", "origin", "main");
		git(repo, "fetch", "-q", "lib");
		select(item -> item instanceof BranchNode node && node.getState().getName().equals("refs/remotes/lib/main"));
		Action pull = frame.actionBindings.getSideRegistry().getAction(ActionIds.subtreeMerge);
		app.pumpUntil(pull::isEnabled, 30_000);
		pull.run();
		press(app.dialog("Subtree Merge"), "Merge");
		until(app, repo, "l", "show", "HEAD:lib/l.txt");
		app.pumpUntil(() -> !Files.exists(repo.resolve(".git/MERGE_HEAD")), 30_000);

		// a change in the subtree is pushed back to lib's branch
		write(repo.resolve("lib"), "p.txt", "p\n");
		commit(repo, "in subtree");
		select(item -> item instanceof BranchNode node && node.getState().getName().equals("refs/remotes/lib/main"));
		Action splitAction = frame.actionBindings.getSideRegistry().getAction(ActionIds.subtreeSplit);
		app.pumpUntil(splitAction::isEnabled, 30_000);
		splitAction.run();
		// the subtree's history is split onto the local branch; git's warning that its name is
		// ambiguous is reported as a warning, not as a failure
		assertPrefixSpans(app.dialog("Subtree Split"));
		press(app.dialog("Subtree Split"), "OK");
		until(app, repo, "p", "show", "refs/heads/lib/main:p.txt");
		assertEquals(git(lib, "rev-parse", "HEAD"), git(repo, "rev-parse", "refs/heads/lib/main~1"));
		press(app.dialog("Command Output"), "Close");
		// Subtree Push splits it again and pushes it to lib's server
		select(item -> item instanceof BranchNode node && node.getState().getName().equals("refs/remotes/lib/main"));
		Action push = frame.actionBindings.getSideRegistry().getAction(ActionIds.subtreePush);
		app.pumpUntil(push::isEnabled, 30_000);
		// a branch of the temporary branch's name is the user's: the split takes another name
		git(repo, "branch", "norterex-subtree-split");
		push.run();
		assertPrefixSpans(app.dialog("Subtree Push"));
		press(app.dialog("Subtree Push"), "OK");
		until(app, server, "p", "show", "main:p.txt");
		assertEquals(git(repo, "rev-parse", "HEAD"), git(repo, "rev-parse", "refs/heads/norterex-subtree-split"));
		git(repo, "branch", "-D", "norterex-subtree-split");
		until(app, repo, "", "branch", "--list", "norterex-*");
	}

	private static FileTime modified(Path file) {
		try {
			return Files.getLastModifiedTime(file);
		}
		catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private Shell finished() {
		return Arrays.stream(app.display.getShells()).filter(s -> !s.isDisposed() && s.isVisible() && s.getText().startsWith("Bisect Finished")).findFirst().orElse(null);
	}

	private String head() {
		try {
			return git(repo, "rev-parse", "HEAD");
		}
		catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The Prefix field spans the rest of its row: it grows with its dialog. */
	private void assertPrefixSpans(Shell dialog) {
		Text prefix = field(dialog, find(dialog, Label.class, l -> l.getText().replace("&", "").equals("Prefix")).getText());
		int width = prefix.getSize().x;
		dialog.setSize(dialog.getSize().x + 200, dialog.getSize().y);
		dialog.layout(true, true);
		assertEquals(width + 200, prefix.getSize().x);
	}

	/** The text field right after the label of that text. */
	private static Text field(Composite parent, String label) {
		Control[] children = find(parent, Label.class, l -> l.getText().equals(label)).getParent().getChildren();
		for (int i = 0; i < children.length - 1; i++) {
			if (children[i] instanceof Label l && l.getText().equals(label)) {
				return (Text) children[i + 1];
			}
		}
		throw new AssertionError(label);
	}

	/** Clicks the file of that path in the window's file list. */
	private void selectFile(String path) {
		Table table = find(frame.getShell(), Table.class, t -> "WtTable".equals(t.getData("focus.subid")));
		table.notifyListeners(SWT.FocusIn, new Event());
		app.pumpUntil(() -> {
			List<?> rows = frame.treeController.treeModel.getItems();
			table.setSelection(rows.indexOf(rows.stream().filter(r -> ((NodeInfo) r).getPath().toString().equals(path)).findFirst().orElse(null)));
			table.notifyListeners(SWT.Selection, new Event());
			frame.branchNode.refresh();
			return table.getSelectionCount() == 1;
		}, 30_000);
	}

	/** Selects the matching item in the focused branches view. */
	private void select(Predicate<Object> item) throws Exception {
		Field panel = WorkTreeFrame.class.getDeclaredField("branchPanel");
		panel.setAccessible(true);
		ContentSink view = ((BranchPanel) panel.get(frame)).tree;
		app.pumpUntil(() -> view.selectMatching(any -> true, item), 30_000);
		view.getControl().notifyListeners(SWT.FocusIn, new Event());
	}

	private void open() throws Exception {
		app = WindowTestApp.get();
		frame = assertInstanceOf(WorkTreeFrame.class, app.open(repo));
	}

	/** Selects the repository's row in the Repositories view and focuses that view. */
	private void selectRepositoryRow() throws Exception {
		TrackingRepoTreePanel tree = frame.treeController.tree;
		Method show = RepoTreePanel.class.getDeclaredMethod("showNodes", Collection.class);
		show.setAccessible(true);
		app.pumpUntil(() -> {
			try {
				show.invoke(tree, (Object) List.of(tree.getItemMap().get(frame.getSelection().iterator().next())));
			}
			catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
			return !tree.collectSelected().isEmpty();
		}, 30_000);
		tree.getTreeView().getTree().notifyListeners(SWT.FocusIn, new Event());
	}

	/** Waits until the window has read that branch (Finish Hotfix looks for the hotfix among the window's branches). */
	private void untilListed(String branch) {
		app.pumpUntil(() -> {
			frame.branchNode.refresh();
			ScopedRepo shown = frame.branchNode.getRepository();
			return shown != null && shown.getBranches().stream().anyMatch(b -> ((CommitRef3) b).getNameWithoutRemote().equals(branch));
		}, 30_000);
	}

	private void run(ActionEvent id) {
		Action action = frame.actionBindings.getMainRegistry().getAction(id);
		app.pumpUntil(() -> {
			frame.branchNode.refresh();
			return action.isEnabled();
		}, 30_000);
		action.run();
	}

	private void press(Shell dialog, String label) {
		Button button = find(dialog, Button.class, b -> b.getText().replace("&", "").equals(label.replace("&", "")));
		if (button == null) {
			throw new AssertionError(label + " not among " + describe(dialog));
		}
		app.pumpUntil(button::isEnabled, 10_000);
		button.notifyListeners(SWT.Selection, new Event());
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
