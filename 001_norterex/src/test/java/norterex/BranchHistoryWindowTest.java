package norterex;

import static com.miratra.norterex.WindowTestApp.find;
import static norterex.GitOpsFixture.git;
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
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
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

/**
 * Branch, tag and history jobs of the main window, run as a user runs them: a ref selected in the
 * branches view, a commit in the Journal or a file in the files view, the action of its menu, the
 * dialog answered; git's state after it. The clone w of a bare remote has main and, from the
 * remote, origin/feature.
 */
class BranchHistoryWindowTest {
	/** Shared by the tests, since the windows stay open on their repositories until the JVM ends. */
	@TempDir(cleanup = CleanupMode.NEVER)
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
	void addBranchAtCommitSelectedInJournal() throws Exception {
		String first = git(repo, "rev-parse", "HEAD");
		git(repo, "commit", "-q", "--allow-empty", "-m", "two");
		open();
		select(frame.getShell(), first);
		frame.actionBindings.getOtherRegistry().getAction(ActionIds.branchAdd).run();
		Shell dialog = dialog("Add Branch");
		find(dialog, Combo.class, c -> true).setText("old");
		press(dialog, "Add Branch");
		until(first, "rev-parse", "old");
	}

	@Test
	void checkOutLocalBranchThenDeleteMergedOne() throws Exception {
		git(repo, "branch", "topic");
		git(repo, "branch", "done");
		open();
		select("topic", false);
		run(ActionIds.checkout, true);
		press(dialog("Check Out"), "Checkout");
		until("refs/heads/topic", "symbolic-ref", "HEAD");
		select("done", false);
		run(ActionIds.branchDelete, true);
		press(dialog("Delete"), "Delete");
		until("main\ntopic", "branch", "--format=%(refname:short)");
	}

	@Test
	void setAndStopTrackedBranch() throws Exception {
		git(repo, "branch", "--no-track", "topic", "origin/feature");
		open();
		select("topic", false);
		run(ActionIds.branchSetTracking, true);
		Shell dialog = dialog("Set Tracked Branch");
		find(dialog, Combo.class, c -> true).select(Arrays.asList(find(dialog, Combo.class, c -> true).getItems()).indexOf("origin/feature"));
		press(dialog, "OK");
		until("origin/feature", "rev-parse", "--abbrev-ref", "topic@{upstream}");
		select("topic", false);
		run(ActionIds.branchResetTracking, true);
		press(dialog("Stop Tracking"), "Stop Tracking");
		until("topic", "for-each-ref", "--format=%(refname:short)%(upstream)", "refs/heads/topic");
	}

	@Test
	void addLightAndAnnotatedTagThenPushThem() throws Exception {
		// a second remote: the branches view's Push still pushes a tag, to origin
		git(repo, "remote", "add", "mirror", dir.resolve("remote.git").toString());
		open();
		run(ActionIds.branchAddTag, false);
		Shell dialog = dialog("Add Tag");
		find(dialog, Combo.class, c -> true).setText("light");
		press(dialog, "Add Tag");
		until("commit", "cat-file", "-t", "light");
		run(ActionIds.branchAddTag, false);
		dialog = dialog("Add Tag");
		find(dialog, Combo.class, c -> true).setText("v1");
		find(dialog, Text.class, t -> (t.getStyle() & SWT.MULTI) != 0).setText("release");
		check(find(dialog, Button.class, b -> label(b).equals("GPG-sign tag")), false);
		press(dialog, "Add Tag");
		until("tag", "cat-file", "-t", "v1");
		select("v1", false);
		run(ActionIds.pushTo, false);
		press(dialog("Push"), "Push");
		until(git(repo, "rev-parse", "v1"), "--git-dir", "../remote.git", "rev-parse", "v1");
		select("light", false);
		run(ActionIds.push, true);
		press(dialog("Push"), "Push");
		until(git(repo, "rev-parse", "light"), "--git-dir", "../remote.git", "rev-parse", "light");
	}

	@Test
	void pushOfADivergedBranchAsksToForceAndForcePushPushes() throws Exception {
		// feature, tracking origin/feature, lacks origin's newer commit and has one of its own
		git(repo, "branch", "-q", "--track", "feature", "origin/feature");
		commitOn("feature", "t.txt");
		git(repo, "push", "-q", "origin", "feature");
		git(repo, "update-ref", "refs/heads/feature", "feature~1");
		commitOn("feature", "m.txt");
		open();
		select("feature", false);
		run(ActionIds.push, true);
		press(dialog("Push", "Push"), "Push");
		// the question threw BugException: No SWT thread expected, and nothing was pushed
		press(dialog("Push", "Force Push"), "Force Push");
		until(git(repo, "rev-parse", "feature"), "--git-dir", "../remote.git", "rev-parse", "feature");
	}

	@Test
	void mergeFastForwardThenMergeCommit() throws Exception {
		commitOn("ff", "ff.txt");
		commitOn("side", "side.txt");
		git(repo, "branch", "-f", "ff", "side~1");
		commitOn("ff", "ff.txt");
		open();
		select("ff", false);
		run(ActionIds.merge, true);
		press(dialog("Merge", "Fast-Forward"), "Fast-Forward");
		until(git(repo, "rev-parse", "ff"), "rev-parse", "HEAD");
		select("side", false);
		run(ActionIds.merge, true);
		press(dialog("Merge", "Create Merge-Commit"), "Create Merge-Commit");
		until("1", "rev-list", "--count", "--merges", "HEAD");
		assertEquals("", git(repo, "--no-optional-locks", "status", "--porcelain"));
	}

	@Test
	void mergeToWorkingTreeOnTheGitFlowMasterCommitsNothing() throws Exception {
		commitOn("side", "side.txt");
		commitOn("main", "m.txt");
		git(repo, "branch", "develop");
		for (String[] key : new String[][] {{"branch.master", "main"}, {"branch.develop", "develop"}, {"prefix.feature", "feature/"},
			{"prefix.release", "release/"}, {"prefix.hotfix", "hotfix/"}, {"prefix.support", "support/"}, {"prefix.versiontag", ""}}) {
			git(repo, "config", "gitflow." + key[0], key[1]);
		}
		String head = git(repo, "rev-parse", "HEAD");
		open();
		select("side", false);
		run(ActionIds.merge, true);
		// on the GitFlow master no merge commit is offered, and Merge to Working Tree leaves the merge to be committed
		press(dialog("Merge", "Merge to Working Tree"), "Merge to Working Tree");
		until("A  side.txt", "--no-optional-locks", "status", "--porcelain");
		assertEquals(head, git(repo, "rev-parse", "HEAD"));
	}

	@Test
	void mergeConflictResolvedAndCommitted() throws Exception {
		commitOn("conf", "a.txt");
		GitOpsFixture.write(repo, "a.txt", "ours\n");
		GitOpsFixture.commit(repo, "ours");
		open();
		select("conf", false);
		run(ActionIds.merge, true);
		press(dialog("Merge", "Create Merge-Commit"), "Create Merge-Commit");
		until("UU a.txt", "--no-optional-locks", "status", "--porcelain");
		resolveTheirs();
		press(frame.getShell(), "Commit");
		press(dialog("Commit", "Strip Comments"), "Strip Comments");
		until(git(repo, "rev-parse", "conf"), "rev-parse", "HEAD^2");
		assertEquals("conf", git(repo, "show", "HEAD:a.txt"));
	}

	@Test
	void mergeConflictAborted() throws Exception {
		commitOn("conf", "a.txt");
		GitOpsFixture.write(repo, "a.txt", "ours\n");
		GitOpsFixture.commit(repo, "ours");
		GitOpsFixture.gitRaw(repo, 1, "merge", "-q", "conf");
		open();
		run(ActionIds.branchAbort, false);
		press(dialog("", "Abort Merge"), "Abort Merge");
		until("", "--no-optional-locks", "status", "--porcelain");
		assertEquals("ours", git(repo, "log", "-1", "--format=%s"));
	}

	@Test
	void rebaseOntoBranch() throws Exception {
		commitOn("onto", "o.txt");
		GitOpsFixture.write(repo, "m.txt", "m\n");
		GitOpsFixture.commit(repo, "mine");
		open();
		select("onto", false);
		run(ActionIds.rebaseHeadTo, true);
		press(dialog("Rebase", "Rebase HEAD to"), "Rebase HEAD to");
		until(git(repo, "rev-parse", "onto"), "rev-parse", "HEAD~1");
		assertEquals("mine", git(repo, "log", "-1", "--format=%s"));
	}

	@Test
	void rebaseDialogOfTheBranchMenuRebasesOntoTheChosenCommit() throws Exception {
		GitOpsFixture.write(repo, "t.txt", "t\n");
		GitOpsFixture.commit(repo, "theirs");
		git(repo, "push", "-q");
		git(repo, "reset", "-q", "--hard", "HEAD~1");
		GitOpsFixture.write(repo, "m.txt", "m\n");
		GitOpsFixture.commit(repo, "mine");
		open();
		// Branch > Rebase... (Ctrl+D) shows HEAD's history with the tracked origin/main
		run(ActionIds.rebaseHeadTo, false);
		Shell dialog = dialog("Rebase", "Rebase");
		select(dialog, git(repo, "rev-parse", "origin/main"));
		press(dialog, "Rebase");
		until(git(repo, "rev-parse", "origin/main"), "rev-parse", "HEAD~1");
		assertEquals("mine", git(repo, "log", "-1", "--format=%s"));
	}

	@Test
	void revertCommitSelectedInJournal() throws Exception {
		GitOpsFixture.write(repo, "b.txt", "b\n");
		GitOpsFixture.commit(repo, "add b");
		open();
		select(frame.getShell(), git(repo, "rev-parse", "HEAD"));
		frame.actionBindings.getOtherRegistry().getAction(ActionIds.revert).run();
		press(dialog("Revert", "Revert Commit"), "Revert Commit");
		until("Revert \"add b\"", "log", "-1", "--format=%s");
		assertEquals("", git(repo, "--no-optional-locks", "status", "--porcelain"));
	}

	@Test
	void revertCommitChosenInRevertDialog() throws Exception {
		GitOpsFixture.write(repo, "b.txt", "b\n");
		GitOpsFixture.commit(repo, "add b");
		open();
		run(ActionIds.revert, false);
		Shell dialog = dialog("Revert", "Revert Commit");
		select(dialog, git(repo, "rev-parse", "HEAD"));
		press(dialog, "Revert Commit");
		until("Revert \"add b\"", "log", "-1", "--format=%s");
	}

	@Test
	void resetSoftThenMixed() throws Exception {
		String first = git(repo, "rev-parse", "HEAD");
		GitOpsFixture.write(repo, "b.txt", "b\n");
		GitOpsFixture.commit(repo, "b");
		GitOpsFixture.write(repo, "c.txt", "c\n");
		GitOpsFixture.commit(repo, "c");
		open();
		select(frame.getShell(), git(repo, "rev-parse", "HEAD~1"));
		run(ActionIds.resetAdvanced, true);
		Shell dialog = dialog("Reset");
		check(find(dialog, Button.class, b -> label(b).contains("'soft'")), true);
		press(dialog, "Reset");
		until("A  c.txt", "--no-optional-locks", "status", "--porcelain");
		select(frame.getShell(), first);
		run(ActionIds.resetAdvanced, true);
		dialog = dialog("Reset");
		check(find(dialog, Button.class, b -> label(b).contains("'mixed'")), true);
		press(dialog, "Reset");
		until("?? b.txt\n?? c.txt", "--no-optional-locks", "status", "--porcelain");
	}

	@Test
	void interactiveRebaseReordersSquashesAndEditsMessage() throws Exception {
		String base = commits("c1", "c2", "c3");
		open();
		select(frame.getShell(), git(repo, "rev-parse", "HEAD~2"));
		run(ActionIds.rebaseInteractive, true);
		Shell dialog = dialog("Rebase Interactive");
		Table steps = find(dialog, Table.class, t -> t.getItemCount() == 3);
		selectRows(steps, 0);
		press(dialog, "Move Down");
		selectRows(steps, 1, 2);
		press(dialog, "Squash...");
		press(dialog("c3\nc1", "OK"), "OK");
		selectRows(steps, 0);
		press(dialog, "Edit Message...");
		Shell edit = dialog("c2", "OK");
		find(edit, StyledText.class, StyledText::getEditable).setText("c2 edited");
		press(edit, "OK");
		press(dialog, "Rebase");
		until("c2 edited\nc3 c1", "log", "--format=%s", base + "..HEAD");
	}

	@Test
	void squashTwoCommitsSelectedInJournal() throws Exception {
		String base = commits("c1", "c2", "c3");
		String head = git(repo, "rev-parse", "HEAD");
		open();
		select(frame.getShell(), head, git(repo, "rev-parse", "HEAD~1"));
		run(ActionIds.squashCommits, false);
		press(dialog("Squash Commits", "Squash Commits"), "Squash Commits");
		until("2", "rev-list", "--count", base + "..HEAD");
		until("", "diff", head, "HEAD");
	}

	@Test
	void splitCommitThenContinue() throws Exception {
		String base = commits("c1", "c2");
		open();
		select(frame.getShell(), git(repo, "rev-parse", "HEAD~1"));
		run(ActionIds.splitCommit, false);
		press(dialog("Split Commit", "Split"), "Split");
		// The commit view takes the split commit's message once its changes are in the index.
		app.pumpUntil(() -> find(frame.getShell(), StyledText.class, t -> t.getEditable() && t.getText().trim().equals("c1")) != null, 30_000);
		assertEquals("A  c1.txt", git(repo, "--no-optional-locks", "status", "--porcelain"));
		git(repo, "commit", "-q", "-m", "c1");
		run(ActionIds.branchContinue, false);
		press(dialog("Rebase", "Continue"), "Continue");
		until("c2\nc1", "log", "--format=%s", base + "..HEAD");
	}

	@Test
	void modifyOlderCommitThenContinue() throws Exception {
		String base = commits("c1", "c2");
		open();
		select(frame.getShell(), git(repo, "rev-parse", "HEAD~1"));
		run(ActionIds.modifyCommit, false);
		press(dialog("Modify Commit", "Modify"), "Modify");
		until("c1", "log", "-1", "--format=%s");
		GitOpsFixture.write(repo, "c1.txt", "fixed\n");
		git(repo, "commit", "-q", "-a", "--amend", "--no-edit");
		run(ActionIds.branchContinue, false);
		press(dialog("Modify Commit", "Continue (Resume)"), "Continue (Resume)");
		until("c2\nc1", "log", "--format=%s", base + "..HEAD");
		assertEquals("fixed", git(repo, "show", "HEAD:c1.txt"));
	}

	@Test
	void rebaseConflictResolvedThenContinued() throws Exception {
		commitOn("onto", "a.txt");
		GitOpsFixture.write(repo, "a.txt", "mine\n");
		GitOpsFixture.commit(repo, "mine");
		open();
		select("onto", false);
		run(ActionIds.rebaseHeadTo, true);
		press(dialog("Rebase", "Rebase HEAD to"), "Rebase HEAD to");
		until("UU a.txt", "--no-optional-locks", "status", "--porcelain");
		resolveTheirs();
		app.pumpUntil(() -> !frame.branchNode.getScopedRepo().hasConflicts(), 30_000);
		run(ActionIds.branchContinue, false);
		press(dialog("Rebase", "Continue Rebase"), "Continue Rebase");
		until(git(repo, "rev-parse", "onto"), "rev-parse", "HEAD~1");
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
		// a taken name: the header's message shows whole, not cut at the dialog's edge
		name.setText("main");
		Label[] message = new Label[1];
		app.pumpUntil(() -> (message[0] = find(dialog, Label.class, l -> l.getText().startsWith("A local branch"))) != null, 30_000);
		Point size = message[0].getSize();
		assertTrue(message[0].computeSize(size.x, SWT.DEFAULT).y <= size.y && message[0].getBounds().x + size.x <= dialog.getClientArea().width, size + " " + message[0].getText());
		name.setText("topic2");
		press(dialog, "Rename");
		until("main\ntopic2", "branch", "--format=%(refname:short)");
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
		// Branches... opens Select Branches, whose description shows whole, all its lines
		press(dialog, "Branches...");
		Shell branches = dialog("Select Branches", "Close");
		Label description = find(branches, Label.class, l -> l.getText().startsWith("Select the branches for which"));
		Rectangle bounds = app.display.map(description.getParent(), branches, description.getBounds());
		Point whole = description.computeSize((description.getStyle() & SWT.WRAP) != 0 ? bounds.width : SWT.DEFAULT, SWT.DEFAULT);
		assertTrue(whole.x <= bounds.width && whole.y <= bounds.height && bounds.x + bounds.width <= branches.getClientArea().width
			&& bounds.y + bounds.height <= branches.getClientArea().height, whole + " " + bounds + " in " + branches.getClientArea());
		press(branches, "Close");
		select(dialog, pick);
		press(dialog, "Cherry-Pick Commit");
		until("pick me", "log", "-1", "--format=%s");
		// picked, not reset back to the pushed commit (in the same second both have one id)
		assertEquals("cherry-pick: pick me", git(repo, "reflog", "-1", "--format=%gs"));
	}

	@Test
	void cherryPickTwoCommitsChosenInDialogOldestFirst() throws Exception {
		GitOpsFixture.write(repo, "ff.txt", "one\n");
		GitOpsFixture.commit(repo, "create ff");
		String create = git(repo, "rev-parse", "HEAD");
		GitOpsFixture.write(repo, "ff.txt", "one\ntwo\n");
		GitOpsFixture.commit(repo, "edit ff");
		String edit = git(repo, "rev-parse", "HEAD");
		git(repo, "push", "-q", "origin", "main");
		git(repo, "reset", "-q", "--hard", "HEAD~2");
		open();
		run(ActionIds.cherryPick, false);
		Shell dialog = dialog("Cherry-Pick");
		select(dialog, create, edit);
		press(dialog, "Cherry-Pick Commit");
		until("edit ff\ncreate ff\nfirst", "log", "--format=%s");
		assertEquals("", git(repo, "status", "--porcelain"));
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
		check(find(dialog, Button.class, b -> label(b).contains("'hard'")), true);
		press(dialog, "Reset");
		press(dialog("Reset", "Save Stash"), "Discard");
		press(dialog("Reset", "Cancel", s -> find(s, Button.class, b -> b.getText().contains("Stash")) == null), "Discard");
		until(first, "rev-parse", "HEAD");
		assertEquals("", git(repo, "--no-optional-locks", "status", "--porcelain"));
	}

	@Test
	void interactiveRebaseDropsACommit() throws Exception {
		String base = commits("c1", "c2", "c3");
		open();
		select(frame.getShell(), git(repo, "rev-parse", "HEAD~2"));
		run(ActionIds.rebaseInteractive, true);
		Shell dialog = dialog("Rebase Interactive");
		selectRows(find(dialog, Table.class, t -> t.getItemCount() == 3), 0);
		press(dialog, "Remove...");
		press(dialog("", "Remove", s -> s != dialog), "Remove");
		press(dialog, "Rebase");
		until("c2\nc1", "log", "--format=%s", base + "..HEAD");
	}

	/** Selects the one conflicting file a.txt in the files view and resolves it by taking theirs. */
	private void resolveTheirs() throws Exception {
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
	}

	/** Adds a commit of that file on the branch (made from HEAD when missing), and checks out main again. */
	private void commitOn(String branch, String file) throws Exception {
		git(repo, "checkout", "-q", "-B", branch, git(repo, "branch", "--list", branch).isEmpty() ? "HEAD" : branch);
		GitOpsFixture.write(repo, file, branch + "\n");
		GitOpsFixture.commit(repo, branch);
		git(repo, "checkout", "-q", "main");
	}

	/** Commits a file for each name; returns the commit before them. */
	private String commits(String... names) throws Exception {
		String base = git(repo, "rev-parse", "HEAD");
		for (String name : names) {
			GitOpsFixture.write(repo, name + ".txt", name + "\n");
			GitOpsFixture.commit(repo, name);
		}
		return base;
	}

	private void selectRows(Table table, int... rows) {
		table.setSelection(rows);
		table.notifyListeners(SWT.Selection, new Event());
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
	private void select(Shell shell, String... commitIds) {
		TableHost[] host = new TableHost[1];
		List<?>[] rows = new List<?>[1];
		app.pumpUntil(() -> {
			host[0] = find(shell, TableHost.class, h -> h.owner instanceof GraphView);
			rows[0] = host[0] == null ? List.of() : host[0].owner.getItems().stream()
				.filter(r -> r instanceof AbstractCommitNode n && n.getId() instanceof Sha1Digest d && List.of(commitIds).contains(d.toHexString())).toList();
			return rows[0].size() == commitIds.length;
		}, 30_000);
		host[0].owner.setSelectedItemsList(true, rows[0]);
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
			catch (Exception | AssertionError e) {
				return false;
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

	private static void check(Button button, boolean selected) {
		button.setSelection(selected);
		button.notifyListeners(SWT.Selection, new Event());
	}

	private static String label(Button button) {
		return button.getText().replace("&", "").replaceAll(" +", " ").trim();
	}
}
