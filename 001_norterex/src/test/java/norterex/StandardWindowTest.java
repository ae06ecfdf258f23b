package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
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
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.CleanupMode;
import org.junit.jupiter.api.io.TempDir;

import com.miratra.norterex.ActionIds;
import com.miratra.norterex.WindowTestApp;
import stubs.github.GitHubStub;

/**
 * The Standard window, opened from the main window's Show Standard Window, loads a repository on
 * the GitHub stand-in, lists its incoming pull request (one that asks the user for a review) in My
 * History, shows its commits and the diff of its file, and approves it from that row's context menu.
 */
class StandardWindowTest {
	@TempDir(cleanup = CleanupMode.NEVER)
	static Path dir;

	/** Closes the Standard window that a test left open (it failed first), so that the next test opens its own. */
	@AfterEach
	void closeStandardWindows() throws Exception {
		WindowTestApp.get().context.getFrameManager().getFrames().stream().filter(f -> f instanceof RepositoriesFrame).toList()
			.forEach(f -> ((RepositoriesFrame) f).getShell().dispose());
	}

	@Test
	void pullRequestListedInMyHistoryAndApproved() throws Exception {
		WindowTestApp app = WindowTestApp.get();
		HostingAccountsWindowTest.plainPasswordStore(app);
		HostingAccountsWindowTest.dir = dir;
		GitHubStub gitHub = GitHubStub.start(0);
		GitHubStub.User octo = gitHub.addUser("octo", "ghp-token");
		GitHubStub.Repository demo = gitHub.addRepository("octo", "demo", "main", null);
		Path repo = HostingAccountsWindowTest.hostedRepo("std", gitHub.getBaseUrl() + "octo/demo.git");
		gitHub.setBranch(demo, "main", GitOpsFixture.git(repo, "rev-parse", "main"));
		gitHub.setBranch(demo, "feature", GitOpsFixture.git(repo, "rev-parse", "feature"));
		// only on the remote: the pull request comes in
		GitOpsFixture.git(repo, "branch", "-D", "feature");
		gitHub.addUser("hubot", "ghp-other");
		GitHubApiClient connection = new GitHubApiClient(GitHubOAuthConfig.createEnterprise(ResourceUri.parse(gitHub.getBaseUrl()), null, null, null, UrlScheme.HTTPS),
			"ghp-other", null, new ProxySettings(SettingsSection.create(), ProxySyncFactory.create()), FingerprintStore.DEFAULT, null, null);
		PullRequestClient client = new PullRequestClient(new GitHubRepository("octo", "demo"), connection);
		client.createPullRequest(client.getRepository(), "Add feature", "feature", "main", "Body", false);
		gitHub.getPullRequests().getFirst().reviewRequests.add(octo);
		Shell preferences = HostingAccountsWindowTest.preferences(app, repo);
		assertNull(HostingAccountsWindowTest.addAccount(app, HostingAccountsWindowTest.addDialog(app, preferences, "GitHub Enterprise"), gitHub.getBaseUrl(), "ghp-token"));
		HostingAccountsWindowTest.ok(app, preferences);

		WorkTreeFrame main = (WorkTreeFrame) app.open(repo);
		app.pumpUntil(() -> main.branchNode.getRepository() != null, 30_000);
		main.actionBindings.getMainRegistry().getAction(ActionIds.newStandardWindow).run();
		app.pumpUntil(() -> app.context.getFrameManager().getFrames().stream().anyMatch(f -> f instanceof RepositoriesFrame), 30_000);
		RepositoriesFrame frame = (RepositoriesFrame) app.context.getFrameManager().getFrames().stream().filter(f -> f instanceof RepositoriesFrame).findFirst().orElseThrow();
		Shell shell = frame.getShell();
		// My History: the branches and, once the provider refresh is in, the pull request
		app.pumpUntil(() -> HostingAccountsWindowTest.find(shell, Table.class, t -> rows(t).contains("/octo/demo#1")).size() == 1, 30_000);
		Table history = HostingAccountsWindowTest.find(shell, Table.class, t -> rows(t).contains("/octo/demo#1")).getFirst();
		assertEquals(List.of("*refs/heads/main", "/octo/demo#1"), rows(history));

		// the pull request row chosen: the Commit view compares its merge with main, the Files view lists the
		// file it adds, and the Changes view, laid out with a size, shows that file as the pull request adds it
		history.select(rows(history).indexOf("/octo/demo#1"));
		history.notifyListeners(SWT.Selection, new Event());
		app.pumpUntil(() -> !HostingAccountsWindowTest.find(shell, StyledText.class, t -> t.isVisible() && t.getText().equals("Pull Request #1: Add feature")).isEmpty(), 30_000);
		app.pumpUntil(() -> HostingAccountsWindowTest.find(shell, Table.class, t -> t.isVisible() && rows(t).toString().contains("CommitDetailsModel")).size() == 1, 30_000);
		Table files = HostingAccountsWindowTest.find(shell, Table.class, t -> t.isVisible() && rows(t).toString().contains("CommitDetailsModel")).getFirst();
		assertEquals(1, files.getItemCount());
		files.select(0);
		files.notifyListeners(SWT.Selection, new Event());
		app.pumpUntil(() -> !HostingAccountsWindowTest.find(shell, StyledText.class, t -> t.isVisible() && t.getSize().x > 100 && t.getText().equals("feature\n")).isEmpty(), 30_000);

		// Approve from the row's context menu, filled as the menu fills it
		Field field = RepositoriesFrame.class.getDeclaredField("menuActions");
		field.setAccessible(true);
		MenuActions actions = (MenuActions) field.get(frame);
		Menu menu = new Menu(shell, SWT.POP_UP);
		app.pumpUntil(() -> {
			history.setSelection(rows(history).indexOf("/octo/demo#1"));
			history.notifyListeners(SWT.Selection, new Event());
			Arrays.stream(menu.getItems()).forEach(MenuItem::dispose);
			actions.buildFolderMenu().fillMenu(new MenuBuilder(true, menu));
			return Arrays.stream(menu.getItems()).anyMatch(i -> i.getText().equals("Approve"));
		}, 10_000);
		Arrays.stream(menu.getItems()).filter(i -> i.getText().equals("Approve")).findFirst().orElseThrow().notifyListeners(SWT.Selection, new Event());
		HostingAccountsWindowTest.press(app, HostingAccountsWindowTest.shell(app, "Approve"), "Approve");
		app.pumpUntil(() -> !gitHub.getPullRequests().getFirst().reviews.isEmpty(), 30_000);
		assertEquals("APPROVED", gitHub.getPullRequests().getFirst().reviews.getFirst().state);
		assertEquals("octo", gitHub.getPullRequests().getFirst().reviews.getFirst().author.login);
		// the approval succeeded: no Output dialog (it opens for a failed command only)
		long end = System.currentTimeMillis() + 3000;
		app.pumpUntil(() -> System.currentTimeMillis() > end, 10_000);
		assertEquals(List.of(), Arrays.stream(app.display.getShells()).filter(s -> s.isVisible() && s.getText().equals("Output")).toList());
		gitHub.close();
	}

	@Test
	void openSubmoduleOpensItsFolderAsATabThatClosesAndAddOrCreateAddsARepository() throws Exception {
		WindowTestApp app = WindowTestApp.get();
		Path sub = dir.resolve("sub");
		GitOpsFixture.git(GitOpsFixture.repo(sub, "lib"), "clone", "-q", "--bare", ".", "../lib.git");
		Path repo = GitOpsFixture.repo(sub, "app");
		GitOpsFixture.git(repo, "-c", "protocol.file.allow=always", "submodule", "add", "-q", sub.resolve("lib.git").toString(), "lib");
		GitOpsFixture.commit(repo, "add lib");
		RepositoriesFrame frame = standardWindow(app, repo);
		Field field = RepositoriesFrame.class.getDeclaredField("menuActions");
		field.setAccessible(true);
		Action open = ((MenuActions) field.get(frame)).getActions().getAction(ActionIds.stdOpenSubmodule);
		// run as its toolbar button runs it, then choose lib from the menu that it opens, filled as it fills it
		Menu menu = new Menu(frame.getShell(), SWT.POP_UP);
		app.pumpUntil(() -> {
			Arrays.stream(menu.getItems()).forEach(MenuItem::dispose);
			((RemoteBranchesMenu) open).fillMenu(new MenuBuilder(true, menu));
			return open.isEnabled() && menu.getItemCount() == 1 && menu.getItem(0).isEnabled();
		}, 30_000);
		open.run();
		assertEquals("lib", menu.getItem(0).getText());
		menu.getItem(0).notifyListeners(SWT.Selection, new Event());
		app.pumpUntil(() -> tabs(frame).contains(repo.resolve("lib")), 30_000);
		// Repository > Close Repository on the submodule's tab closes that tab
		Action close = ((MenuActions) field.get(frame)).getActions().getAction(ActionIds.repositoryClose);
		app.pumpUntil(close::isEnabled, 30_000);
		close.run();
		app.pumpUntil(() -> tabs(frame).equals(List.of(repo)), 30_000);
		// Repository > Add or Create... with an existing repository adds it and opens its tab
		Path other = GitOpsFixture.repo(sub, "other");
		((MenuActions) field.get(frame)).getActions().getAction(ActionIds.repositoryAdd).run();
		Shell add = HostingAccountsWindowTest.shell(app, "Add or Create Repository");
		HostingAccountsWindowTest.find(add, Combo.class, Combo::isVisible).getFirst().setText(other.toString());
		HostingAccountsWindowTest.press(app, add, "OK");
		app.pumpUntil(() -> tabs(frame).contains(other) && app.context.getRepositoryLocator().findRepository(other) != null, 30_000);
	}

	@Test
	void branchMenuStaysEnabledAfterTheRepositoryListSwitchesTabs() throws Exception {
		WindowTestApp app = WindowTestApp.get();
		Path repo = GitOpsFixture.repo(dir.resolve("switch"), "repo");
		RepositoryListEntry second = app.context.getRepositoryLocator().getOrAddRepository(GitOpsFixture.repo(dir.resolve("switch"), "second"), null);
		RepositoriesFrame frame = standardWindow(app, repo);
		Menu branch = Arrays.stream(frame.getShell().getMenuBar().getItems()).filter(i -> i.getText().replace("&", "").equals("Branch")).findFirst().orElseThrow().getMenu();
		branch.notifyListeners(SWT.Show, new Event());
		MenuItem addBranch = Arrays.stream(branch.getItems()).filter(i -> i.getText().replace("&", "").startsWith("Add Branch")).findFirst().orElseThrow();
		app.pumpUntil(addBranch::isEnabled, 30_000);
		// a double-click in the repository list opens the second tab, then the first again
		frame.confirmClose(java.util.Set.of(second), second, true, true);
		app.pumpUntil(() -> frame.getShell().getText().startsWith("second"), 30_000);
		RepositoryListEntry first = app.context.getRepositoryLocator().findRepository(repo);
		frame.confirmClose(java.util.Set.of(first), first, true, true);
		app.pumpUntil(() -> frame.getShell().getText().startsWith("repo") && addBranch.isEnabled(), 30_000);
		frame.getShell().dispose();
	}

	@Test
	void closedWindowDisposesItsRepositoryAndLeaves() throws Exception {
		WindowTestApp app = WindowTestApp.get();
		Path repo = GitOpsFixture.repo(dir.resolve("close"), "repo");
		WorkTreeFrame main = (WorkTreeFrame) app.open(repo);
		app.pumpUntil(() -> main.branchNode.getRepository() != null, 30_000);
		RepositoriesFrame frame = standardWindow(app, main, repo);
		// Repository > Close Repository closes the shown repository's tab
		Field field = RepositoriesFrame.class.getDeclaredField("menuActions");
		field.setAccessible(true);
		Action close = ((MenuActions) field.get(frame)).getActions().getAction(ActionIds.repositoryClose);
		app.pumpUntil(close::isEnabled, 30_000);
		close.run();
		app.pumpUntil(() -> !tabs(frame).contains(repo), 30_000);
		// opened again, beside a second repository, as the window opens repositories: it closes with both tabs
		main.actionBindings.getMainRegistry().getAction(ActionIds.newStandardWindow).run();
		app.pumpUntil(() -> tabs(frame).contains(repo), 30_000);
		Path second = GitOpsFixture.repo(dir.resolve("close"), "second");
		frame.confirmClose(java.util.Set.of(app.context.getRepositoryLocator().getOrAddRepository(second, null)), null, false, false);
		app.pumpUntil(() -> tabs(frame).size() == 2, 30_000);
		// closed as Exit closes it: its onClosed ends by leaving the frame manager
		frame.getShell().dispose();
		assertFalse(app.context.getFrameManager().getFrames().contains(frame));
	}

	@Test
	void commitViewShowsTheAuthorAndAnotherCommitter() throws Exception {
		WindowTestApp app = WindowTestApp.get();
		Path repo = GitOpsFixture.repo(dir.resolve("commit"), "repo");
		GitOpsFixture.write(repo, "b.txt", "b\n");
		GitOpsFixture.git(repo, "add", "b.txt");
		GitOpsFixture.git(repo, "commit", "-q", "-m", "b", "--author=Dave Dune <dave@e>");
		RepositoriesFrame frame = standardWindow(app, repo);
		// the Commit view shows HEAD by its author and, as git log has it, committed by T
		String committed = GitOpsFixture.git(repo, "log", "-1", "--format=committed by %cn");
		app.pumpUntil(() -> !HostingAccountsWindowTest.find(frame.getShell(), StyledText.class, t -> t.isVisible() && t.getText().contains("by Dave Dune, ") && t.getText().endsWith(committed)).isEmpty(), 30_000);
	}

	@Test
	void localChangesAndHistorySwitchBothWays() throws Exception {
		WindowTestApp app = WindowTestApp.get();
		Path repo = GitOpsFixture.repo(dir.resolve("modes"), "repo");
		GitOpsFixture.write(repo, "b.txt", "b\n");
		GitOpsFixture.git(repo, "add", "b.txt");
		GitOpsFixture.git(repo, "commit", "-q", "-m", "b", "--author=Erin Elm <erin@e>");
		GitOpsFixture.git(repo, "checkout", "-q", "-b", "develop");
		GitOpsFixture.write(repo, "a.txt", "changed\n");
		RepositoriesFrame frame = standardWindow(app, repo);
		Shell shell = frame.getShell();
		// the Local Changes header reads "Commit to develop" whole, not "Commit to devel"
		app.pumpUntil(() -> HostingAccountsWindowTest.find(shell, Label.class, l -> l.isVisible() && l.getText().equals("develop")
			&& Arrays.stream(l.getParent().getChildren()).anyMatch(c -> c instanceof Label t && t.getText().equals("Commit to"))
			&& l.getSize().x >= l.computeSize(SWT.DEFAULT, SWT.DEFAULT).x && l.getBounds().x + l.getSize().x <= l.getParent().getClientArea().width).size() == 1, 30_000);
		MenuItem view = Arrays.stream(shell.getMenuBar().getItems()).filter(i -> i.getText().replace("&", "").equals("View")).findFirst().orElseThrow();
		MenuItem localChanges = Arrays.stream(view.getMenu().getItems()).filter(i -> i.getText().replace("&", "").startsWith("Show Local Changes")).findFirst().orElseThrow();
		MenuItem history = Arrays.stream(view.getMenu().getItems()).filter(i -> i.getText().replace("&", "").startsWith("Show History")).findFirst().orElseThrow();
		// the local changes show the window in Local Changes mode, from where only Show History leads
		app.pumpUntil(() -> !localChanges.isEnabled() && history.isEnabled(), 30_000);
		// Ctrl+2 shows the history, whose Commit view shows HEAD
		Event ctrl2 = new Event();
		ctrl2.keyCode = '2';
		ctrl2.character = '2';
		ctrl2.stateMask = SWT.MOD1;
		shell.notifyListeners(SWT.KeyDown, ctrl2);
		app.pumpUntil(() -> !HostingAccountsWindowTest.find(shell, StyledText.class, t -> t.isVisible() && t.getText().contains("by Erin Elm, ")).isEmpty(), 30_000);
		assertFalse(history.isEnabled());
		// below its Changed files switch, the commit's file list fills its pane, also with the window grown
		shell.setSize(shell.getSize().x + 300, shell.getSize().y + 200);
		shell.layout(true, true);
		// the pane of the Changed files switch, the file filter and the list
		Composite files = HostingAccountsWindowTest.find(shell, ChoiceButton.class, c -> c.isVisible() && c.getCount() == 2 && c.getParent().getChildren().length == 3).getFirst().getParent();
		Control list = Arrays.stream(files.getChildren()).max(Comparator.comparingInt(c -> c.getBounds().y)).orElseThrow();
		assertEquals(files.getClientArea().width, list.getBounds().x + list.getBounds().width);
		assertEquals(files.getClientArea().height, list.getBounds().y + list.getBounds().height);
		// View > Show Local Changes goes back
		localChanges.notifyListeners(SWT.Selection, new Event());
		app.pumpUntil(() -> history.isEnabled() && HostingAccountsWindowTest.find(shell, StyledText.class, t -> t.isVisible() && t.getText().contains("by Erin Elm, ")).isEmpty(), 30_000);
		// the repository filter keeps a repository that a part of its name matches: "rep" keeps "repo"
		Field repoList = RepositoriesFrame.class.getDeclaredField("repoList");
		repoList.setAccessible(true);
		RepoListPanel repos = (RepoListPanel) repoList.get(frame);
		Tree tree = HostingAccountsWindowTest.find((Composite) repos.getControl(), Tree.class, t -> true).getFirst();
		repos.filterBox.setText("zzz");
		app.pumpUntil(() -> tree.getItemCount() == 0, 30_000);
		repos.filterBox.setText("rep");
		app.pumpUntil(() -> Arrays.stream(tree.getItems()).anyMatch(i -> String.valueOf(i.getData()).startsWith("repo ")), 30_000);
		// a folder outside the repositories offers Initialize; the path of a repository already listed then hides that link
		Files.createDirectories(dir.resolve("plain"));
		repos.filterBox.setText(dir.resolve("plain").toString());
		app.pumpUntil(() -> repos.obsoleteLink.isVisible() && repos.obsoleteLink.getText().contains("Initialize"), 30_000);
		repos.filterBox.setText(repo.toString());
		app.pumpUntil(() -> !repos.obsoleteLink.isVisible(), 10_000);
		// closed, so that the tests after it find only their own Standard window
		shell.dispose();
	}

	@Test
	void historyPicksOnlyTheSelectedCommitsAndAddsABranchAtTheSelectedRow() throws Exception {
		WindowTestApp app = WindowTestApp.get();
		Path repo = GitOpsFixture.repo(dir.resolve("pick"), "repo");
		GitOpsFixture.git(repo, "checkout", "-q", "-b", "side");
		GitOpsFixture.write(repo, "s1.txt", "1\n");
		GitOpsFixture.commit(repo, "side 1");
		GitOpsFixture.write(repo, "s2.txt", "2\n");
		GitOpsFixture.commit(repo, "side 2");
		GitOpsFixture.git(repo, "checkout", "-q", "main");
		GitOpsFixture.write(repo, "b.txt", "b\n");
		GitOpsFixture.commit(repo, "main 2");
		RepositoriesFrame frame = standardWindow(app, repo);
		Event ctrl2 = new Event();
		ctrl2.keyCode = '2';
		ctrl2.character = '2';
		ctrl2.stateMask = SWT.MOD1;
		frame.getShell().notifyListeners(SWT.KeyDown, ctrl2);
		CommitGraphController graph = graph(frame, repo);
		java.util.Set<Sha1Digest> side = java.util.Set.of(Sha1Digest.fromString(GitOpsFixture.git(repo, "rev-parse", "side~1")), Sha1Digest.fromString(GitOpsFixture.git(repo, "rev-parse", "side")));
		app.pumpUntil(() -> graph.getCommits().size() == 4, 30_000);
		// both side commits chosen in the graph: Cherry-Pick picks these two, not HEAD too
		graph.setSelectedRefs(side);
		ActionRegistryImpl actions = actions(frame);
		HostingAccountsWindowTest.press(app, runUntilShown(app, actions.getAction(ActionIds.cherryPick)::run, "Cherry-Pick"), "Cherry-Pick  Commit");
		app.pumpUntil(() -> quietGit(repo, "log", "--format=%s", "-3").equals("side 2\nside 1\nmain 2"), 30_000);
		// a graph row chosen: Add Branch (F7) adds the branch at that row's commit
		app.pumpUntil(() -> graph.getCommits().size() == 6, 30_000);
		graph.setSelectedRefs(java.util.Set.of(Sha1Digest.fromString(GitOpsFixture.git(repo, "rev-parse", "side~1"))));
		Shell dialog = runUntilShown(app, actions.getAction(ActionIds.branchAdd)::run, "Add Branch");
		HostingAccountsWindowTest.find(dialog, Combo.class, c -> true).getFirst().setText("topic");
		HostingAccountsWindowTest.press(app, dialog, "Add Branch");
		String side1 = GitOpsFixture.git(repo, "rev-parse", "side~1");
		app.pumpUntil(() -> quietGit(repo, "branch", "--list", "topic", "--format=%(objectname)").equals(side1), 30_000);
		frame.getShell().dispose();
	}

	@Test
	void editMenuSelectsTheParentAndTheChildCommit() throws Exception {
		WindowTestApp app = WindowTestApp.get();
		Path repo = GitOpsFixture.repo(dir.resolve("parent"), "repo");
		GitOpsFixture.write(repo, "b.txt", "b\n");
		GitOpsFixture.commit(repo, "second");
		RepositoriesFrame frame = standardWindow(app, repo);
		Event ctrl2 = new Event();
		ctrl2.keyCode = '2';
		ctrl2.character = '2';
		ctrl2.stateMask = SWT.MOD1;
		frame.getShell().notifyListeners(SWT.KeyDown, ctrl2);
		CommitGraphController graph = graph(frame, repo);
		ActionRegistryImpl actions = actions(frame);
		Sha1Digest head = Sha1Digest.fromString(GitOpsFixture.git(repo, "rev-parse", "HEAD"));
		Sha1Digest parent = Sha1Digest.fromString(GitOpsFixture.git(repo, "rev-parse", "HEAD~1"));
		app.pumpUntil(() -> graph.getCommits().size() == 2, 30_000);
		// HEAD chosen: Select Parent Commit (Alt+Down) chooses its parent, Select Child Commit (Alt+Up) HEAD again
		graph.setSelectedRefs(java.util.Set.of(head));
		app.pumpUntil(() -> {
			actions.getAction(ActionIds.gotoParentsCommit).run();
			return graph.getSelectedRefsSet().equals(java.util.Set.of(parent));
		}, 30_000);
		app.pumpUntil(() -> {
			actions.getAction(ActionIds.gotoChildrenCommit).run();
			return graph.getSelectedRefsSet().equals(java.util.Set.of(head));
		}, 30_000);
		frame.getShell().dispose();
	}

	@Test
	void rollbackToDoesNothingOnTheIndexRow() throws Exception {
		WindowTestApp app = WindowTestApp.get();
		Path repo = GitOpsFixture.repo(dir.resolve("rollback"), "repo");
		GitOpsFixture.write(repo, "a.txt", "changed\n");
		RepositoriesFrame frame = standardWindow(app, repo);
		Event ctrl2 = new Event();
		ctrl2.keyCode = '2';
		ctrl2.character = '2';
		ctrl2.stateMask = SWT.MOD1;
		// Ctrl+2 shows the history, once the local changes have shown the window in Local Changes mode
		MenuItem view = Arrays.stream(frame.getShell().getMenuBar().getItems()).filter(i -> i.getText().replace("&", "").equals("View")).findFirst().orElseThrow();
		MenuItem history = Arrays.stream(view.getMenu().getItems()).filter(i -> i.getText().replace("&", "").startsWith("Show History")).findFirst().orElseThrow();
		app.pumpUntil(history::isEnabled, 30_000);
		frame.getShell().notifyListeners(SWT.KeyDown, ctrl2);
		CommitGraphController graph = graph(frame, repo);
		app.pumpUntil(() -> graph.getCommits().size() == 2, 30_000);
		// the Index row chosen: Rollback To, run as its menu item runs it, has no commit to roll back to and does nothing
		CommitNode index = (CommitNode) graph.getCommits().stream().filter(n -> ((CommitNode) n).getCommitId() == null).findFirst().orElseThrow();
		graph.revealCommit(index, false, RefSelectionMode.SET);
		graph.getControl().setFocus();
		graph.getControl().notifyListeners(SWT.FocusIn, new Event());
		RevisionViewModel state = viewModel(frame);
		app.pumpUntil(() -> {
			state.update();
			return state.getSelectionState().detail != null && state.getSelectionState().state.getTreeOptions().firstCommit() == index;
		}, 30_000);
		actions(frame).getAction(ActionIds.rollbackTo).run();
		assertEquals(" M a.txt", GitOpsFixture.git(repo, "status", "--porcelain"));
		frame.getShell().dispose();
	}

	@Test
	void mergeWithAnUnrelatedLocalChangeTellsWhyItDoesNotMerge() throws Exception {
		WindowTestApp app = WindowTestApp.get();
		Path repo = GitOpsFixture.repo(dir.resolve("merge"), "repo");
		GitOpsFixture.git(repo, "checkout", "-q", "-b", "side");
		GitOpsFixture.write(repo, "s.txt", "s\n");
		GitOpsFixture.commit(repo, "side 1");
		GitOpsFixture.git(repo, "checkout", "-q", "main");
		GitOpsFixture.write(repo, "b.txt", "b\n");
		GitOpsFixture.commit(repo, "main 2");
		GitOpsFixture.write(repo, "a.txt", "changed\n");
		String head = GitOpsFixture.git(repo, "rev-parse", "HEAD");
		RepositoriesFrame frame = standardWindow(app, repo);
		CommitGraphController graph = graph(frame, repo);
		Sha1Digest side = Sha1Digest.fromString(GitOpsFixture.git(repo, "rev-parse", "side"));
		// the window opens on the local changes; View > Show History shows the graph once they have loaded
		MenuItem view = Arrays.stream(frame.getShell().getMenuBar().getItems()).filter(i -> i.getText().replace("&", "").equals("View")).findFirst().orElseThrow();
		MenuItem history = Arrays.stream(view.getMenu().getItems()).filter(i -> i.getText().replace("&", "").startsWith("Show History")).findFirst().orElseThrow();
		app.pumpUntil(history::isEnabled, 30_000);
		history.notifyListeners(SWT.Selection, new Event());
		app.pumpUntil(() -> graph.getCommits().size() >= 3, 30_000);
		// a HashSet, as the graph asks it for its working-tree row too, which has no commit
		graph.setSelectedRefs(new java.util.HashSet<>(List.of(side)));
		ActionRegistryImpl actions = actions(frame);
		// the Standard window merges only a clean working tree: Create Merge-Commit tells why it does not merge
		HostingAccountsWindowTest.press(app, runUntilShown(app, actions.getAction(ActionIds.merge)::run, "Merge"), "Create Merge-Commit");
		Shell failed = HostingAccountsWindowTest.shell(app, "Command Failed");
		assertTrue(HostingAccountsWindowTest.find(failed, StyledText.class, t -> t.getText().startsWith("Commit or stash local changes before ")).size() == 1);
		HostingAccountsWindowTest.press(app, failed, "OK");
		assertEquals(head, GitOpsFixture.git(repo, "rev-parse", "HEAD"));
		assertEquals(" M a.txt", GitOpsFixture.git(repo, "status", "--porcelain", "--untracked-files=no"));
		frame.getShell().dispose();
	}

	@Test
	void windowMenuActivatesTheGraphTheFilesAndTheRepositories() throws Exception {
		WindowTestApp app = WindowTestApp.get();
		Path repo = GitOpsFixture.repo(dir.resolve("activate"), "repo");
		GitOpsFixture.write(repo, "b.txt", "b\n");
		GitOpsFixture.commit(repo, "second");
		RepositoriesFrame frame = standardWindow(app, repo);
		Shell shell = frame.getShell();
		Event ctrl2 = new Event();
		ctrl2.keyCode = '2';
		ctrl2.character = '2';
		ctrl2.stateMask = SWT.MOD1;
		shell.notifyListeners(SWT.KeyDown, ctrl2);
		CommitGraphController graph = graph(frame, repo);
		app.pumpUntil(() -> graph.getCommits().size() == 2, 30_000);
		// the history shown: Window > Graph, Files and Repositories each give their view the focus, chosen as a user
		// chooses them in the window that the click activates (Files once the files list has loaded)
		MenuItem window = Arrays.stream(shell.getMenuBar().getItems()).filter(i -> i.getText().replace("&", "").equals("Window")).findFirst().orElseThrow();
		java.util.function.BiConsumer<String, java.util.function.BooleanSupplier> activates = (label, focused) -> app.pumpUntil(() -> {
			MenuItem item = Arrays.stream(window.getMenu().getItems()).filter(i -> i.getText().replace("&", "").split("\t")[0].equals(label)).findFirst().orElseThrow();
			if (item.isEnabled()) {
				item.notifyListeners(SWT.Selection, new Event());
				shell.notifyListeners(SWT.Activate, new Event());
			}
			return focused.getAsBoolean();
		}, 30_000);
		activates.accept("Graph", () -> app.display.getFocusControl() == graph.getGraphView().getTableControl());
		Field manager = RepositoriesFrame.class.getDeclaredField("controlsManager");
		manager.setAccessible(true);
		Field logController = RepoPanelController.class.getDeclaredField("logController");
		logController.setAccessible(true);
		CommitFilesView files = (CommitFilesView) logController.get(((RepoControlsManager) manager.get(frame)).getControls(((RepoControlsManager) manager.get(frame)).getRepo(repo), false));
		activates.accept("Files", files::hasFocus);
		Field repoList = RepositoriesFrame.class.getDeclaredField("repoList");
		repoList.setAccessible(true);
		Control repos = ((RepoListPanel) repoList.get(frame)).repoTree.getControl();
		activates.accept("Repositories", () -> app.display.getFocusControl() == repos);
		shell.dispose();
	}

	@Test
	void filesOfTheNextChosenCommitStartUnselected() throws Exception {
		WindowTestApp app = WindowTestApp.get();
		Path repo = GitOpsFixture.repo(dir.resolve("files"), "repo");
		GitOpsFixture.write(repo, "a.txt", "a2\n");
		GitOpsFixture.write(repo, "b.txt", "b\n");
		GitOpsFixture.commit(repo, "second");
		RepositoriesFrame frame = standardWindow(app, repo);
		CommitGraphController graph = graph(frame, repo);
		app.pumpUntil(() -> graph.getCommits().size() == 2, 30_000);
		Field manager = RepositoriesFrame.class.getDeclaredField("controlsManager");
		manager.setAccessible(true);
		Field logController = RepoPanelController.class.getDeclaredField("logController");
		logController.setAccessible(true);
		CommitFilesView files = (CommitFilesView) logController.get(((RepoControlsManager) manager.get(frame)).getControls(((RepoControlsManager) manager.get(frame)).getRepo(repo), false));
		Field table = CommitFilesView.class.getDeclaredField("table");
		table.setAccessible(true);
		ControlState rows = (ControlState) table.get(files);
		// HEAD lists a.txt and b.txt; its parent, chosen next, lists a.txt, which nobody selected. A refresh of the
		// opening that ends after a choice may reveal HEAD again, so each choice is made until its files show.
		java.util.Set<Sha1Digest> head = java.util.Set.of(Sha1Digest.fromString(GitOpsFixture.git(repo, "rev-parse", "HEAD")));
		app.pumpUntil(() -> { graph.setSelectedRefs(head); return rows.getRows().size() == 2; }, 30_000);
		java.util.Set<Sha1Digest> parent = java.util.Set.of(Sha1Digest.fromString(GitOpsFixture.git(repo, "rev-parse", "HEAD~1")));
		app.pumpUntil(() -> { graph.setSelectedRefs(parent); return rows.getRows().size() == 1; }, 30_000);
		assertEquals(List.of(), files.getState().getItems());
		frame.getShell().dispose();
	}

	@Test
	void allBranchesListsEveryBranchAndMyHistoryRenamesOne() throws Exception {
		WindowTestApp app = WindowTestApp.get();
		Path repo = GitOpsFixture.repo(dir.resolve("refs"), "repo");
		GitOpsFixture.git(repo, "branch", "side");
		GitOpsFixture.git(repo, "branch", "side-copy");
		GitOpsFixture.git(repo, "tag", "v1");
		GitOpsFixture.git(repo, "clone", "-q", "--bare", ".", "../origin.git");
		GitOpsFixture.git(repo, "remote", "add", "origin", "../origin.git");
		GitOpsFixture.git(repo, "fetch", "-q", "origin");
		RepositoriesFrame frame = standardWindow(app, repo);
		Field manager = RepositoriesFrame.class.getDeclaredField("controlsManager");
		manager.setAccessible(true);
		RepoPanelController controls = ((RepoControlsManager) manager.get(frame)).getControls(((RepoControlsManager) manager.get(frame)).getRepo(repo), false);
		RevisionViewModel state = viewModel(frame);
		// All Branches + Tags shows its whole list: Local Branches with main, side, side-copy, and origin with its three
		Field refsPanel = RepoPanelController.class.getDeclaredField("remoteController");
		refsPanel.setAccessible(true);
		Table refs = HostingAccountsWindowTest.find((Composite) ((RefTreePanel) refsPanel.get(controls)).getControl(), Table.class, t -> true).getFirst();
		app.pumpUntil(() -> {
			state.setMode(ViewSection.refs, null);
			return refs.isVisible() && refs.getItemCount() == 8;
		}, 30_000);
		assertTrue(refs.getClientArea().height >= 8 * refs.getItemHeight(), refs.getClientArea() + " for 8 rows");
		// its Options menu's Always Show Tags, clicked as a check item is, lists Tags with v1 too
		Menu options = new Menu(frame.getShell(), SWT.POP_UP);
		((RefTreePanel) refsPanel.get(controls)).createSortMenu().fillMenu(new MenuBuilder(true, options));
		MenuItem showTags = Arrays.stream(options.getItems()).filter(i -> i.getText().replace("&", "").equals("Always Show Tags")).findFirst().orElseThrow();
		showTags.setSelection(!showTags.getSelection());
		showTags.notifyListeners(SWT.Selection, new Event());
		app.pumpUntil(() -> refs.getItemCount() == 10, 30_000);
		// My History: side's row offers Rename... in its context menu, which renames it
		state.setMode(ViewSection.history, null);
		Field historyPanel = RepoPanelController.class.getDeclaredField("branchController");
		historyPanel.setAccessible(true);
		Table history = HostingAccountsWindowTest.find((Composite) ((HistoryView) historyPanel.get(controls)).getControl(), Table.class, t -> true).getFirst();
		app.pumpUntil(() -> history.isVisible() && rows(history).contains("refs/heads/side"), 30_000);
		app.pumpUntil(() -> {
			history.setSelection(rows(history).indexOf("refs/heads/side"));
			history.notifyListeners(SWT.Selection, new Event());
			state.update();
			RepoContext context = state.getSelectionState().state;
			return state.getSelectionState().detail != null && context.getFileOptions().getSingleRef() != null && context.getFileOptions().getSingleRef().getRef().getShortName().equals("side");
		}, 30_000);
		List<Menu> shown = new java.util.ArrayList<>();
		org.eclipse.swt.widgets.Listener onShow = event -> {
			// a scroll bar shows too
			if (event.widget instanceof Menu menu) {
				shown.add(menu);
			}
		};
		app.display.addFilter(SWT.Show, onShow);
		Event detect = new Event();
		org.eclipse.swt.graphics.Point row = history.toDisplay(history.getSelection()[0].getBounds().x + 2, history.getSelection()[0].getBounds().y + 2);
		detect.x = row.x;
		detect.y = row.y;
		history.notifyListeners(SWT.MenuDetect, detect);
		app.pumpUntil(() -> shown.stream().flatMap(m -> Arrays.stream(m.getItems())).anyMatch(i -> i.getText().replace("&", "").startsWith("Rename")), 10_000);
		app.display.removeFilter(SWT.Show, onShow);
		MenuItem rename = shown.stream().flatMap(m -> Arrays.stream(m.getItems())).filter(i -> i.getText().replace("&", "").startsWith("Rename")).findFirst().orElseThrow();
		rename.notifyListeners(SWT.Selection, new Event());
		rename.getParent().setVisible(false);
		Shell dialog = HostingAccountsWindowTest.shell(app, "Rename");
		HostingAccountsWindowTest.find(dialog, org.eclipse.swt.widgets.Text.class, t -> true).getFirst().setText("side-renamed");
		HostingAccountsWindowTest.press(app, dialog, "Rename");
		app.pumpUntil(() -> quietGit(repo, "branch", "--list", "side*", "--format=%(refname:short)").equals("side-copy\nside-renamed"), 30_000);
		frame.getShell().dispose();
	}

	@Test
	void allBranchesFilteredToABranchWithoutTheHeadCommitShowsItAndRefreshes() throws Exception {
		WindowTestApp app = WindowTestApp.get();
		Path repo = GitOpsFixture.repo(dir.resolve("headless"), "repo");
		GitOpsFixture.git(repo, "switch", "-q", "-c", "side");
		GitOpsFixture.write(repo, "s.txt", "s\n");
		GitOpsFixture.commit(repo, "side 1");
		Sha1Digest side = Sha1Digest.fromString(GitOpsFixture.git(repo, "rev-parse", "side"));
		GitOpsFixture.git(repo, "switch", "-q", "main");
		GitOpsFixture.write(repo, "a.txt", "main\n");
		GitOpsFixture.commit(repo, "main 2");
		RepositoriesFrame frame = standardWindow(app, repo);
		RevisionViewModel state = viewModel(frame);
		Field manager = RepositoriesFrame.class.getDeclaredField("controlsManager");
		manager.setAccessible(true);
		Field refsPanel = RepoPanelController.class.getDeclaredField("remoteController");
		refsPanel.setAccessible(true);
		Composite refs = (Composite) ((RefTreePanel) refsPanel.get(((RepoControlsManager) manager.get(frame)).getControls(((RepoControlsManager) manager.get(frame)).getRepo(repo), false))).getControl();
		CommitGraphController graph = graph(frame, repo);
		app.pumpUntil(() -> graph.getSelection() != null && graph.getSelection().getHead() != null, 30_000);
		// All Branches + Tags, its list filtered to side: the graph shows side's commits, without HEAD's
		state.setMode(ViewSection.refs, null);
		app.pumpUntil(() -> HostingAccountsWindowTest.find(refs, org.eclipse.swt.widgets.Text.class, t -> t.isVisible()).size() == 1, 30_000);
		HostingAccountsWindowTest.find(refs, org.eclipse.swt.widgets.Text.class, t -> t.isVisible()).getFirst().setText("side");
		app.pumpUntil(() -> graph.getSelection().getHead() == null && graph.getSelection().findNode(side) != null, 30_000);
		// a local change, then View > Refresh: the refresh hands on the new working tree with that graph first, then the new graph, which shows side's commits again
		GitOpsFixture.write(repo, "a.txt", "changed\n");
		CommitGraph shown = graph.getSelection();
		Field field = RepositoriesFrame.class.getDeclaredField("menuActions");
		field.setAccessible(true);
		((MenuActions) field.get(frame)).getActions().getAction(ActionIds.refresh).run();
		app.pumpUntil(() -> {
			state.setMode(ViewSection.refs, null);
			return graph.getSelection() != shown && graph.getSelection().findNode(side) != null;
		}, 30_000);
		frame.getShell().dispose();
	}

	@Test
	void myHistoryDrawsItsTagLabelsAgainAfterAllBranchesAndTags() throws Exception {
		WindowTestApp app = WindowTestApp.get();
		Path repo = GitOpsFixture.repo(dir.resolve("tags"), "repo");
		GitOpsFixture.git(repo, "tag", "v0.1");
		RepositoriesFrame frame = standardWindow(app, repo);
		RevisionViewModel state = viewModel(frame);
		CommitGraphController graph = graph(frame, repo);
		app.pumpUntil(() -> graph.getSelection() != null && graph.getSelection().getHead() != null, 30_000);
		// All Branches + Tags, then My History again (Show Tags on): its new graph draws v0.1 at the head row
		CommitGraph first = graph.getSelection();
		app.pumpUntil(() -> {
			state.setMode(ViewSection.refs, null);
			return graph.getSelection() != first;
		}, 30_000);
		CommitGraph refs = graph.getSelection();
		state.setMode(ViewSection.history, null);
		Field context = RowPainter.class.getDeclaredField("drawContext");
		context.setAccessible(true);
		app.pumpUntil(() -> graph.getSelection() != refs && graph.getSelection().getHead() != null, 30_000);
		assertTrue(((CellDrawContext) context.get(graph.rowPainter)).getRefPairs(graph.getSelection().getHead()).stream()
			.anyMatch(row -> ((RefDiff) row).getLocalRef() instanceof BranchRow ref && ref.isTag()));
		frame.getShell().dispose();
	}

	/** Runs the action, as its menu item does, until the window's selection state lets it open its dialog. */
	private static Shell runUntilShown(WindowTestApp app, Runnable action, String title) {
		app.pumpUntil(() -> {
			if (Arrays.stream(app.display.getShells()).noneMatch(s -> s.isVisible() && s.getText().startsWith(title))) {
				action.run();
			}
			return Arrays.stream(app.display.getShells()).anyMatch(s -> s.isVisible() && s.getText().startsWith(title));
		}, 30_000);
		return HostingAccountsWindowTest.shell(app, title);
	}

	private static String quietGit(Path repo, String... args) {
		try {
			return GitOpsFixture.git(repo, args);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The history graph of the window's repository tab. */
	private static CommitGraphController graph(RepositoriesFrame frame, Path repo) throws Exception {
		Field manager = RepositoriesFrame.class.getDeclaredField("controlsManager");
		manager.setAccessible(true);
		RepoPanelController controls = ((RepoControlsManager) manager.get(frame)).getControls(((RepoControlsManager) manager.get(frame)).getRepo(repo), false);
		Field history = RepoPanelController.class.getDeclaredField("graphController");
		history.setAccessible(true);
		return ((CommitGraphView) history.get(controls)).container;
	}

	/** A bare clone of repo as its origin, which main tracks. */
	private static void trackOrigin(Path repo) throws Exception {
		GitOpsFixture.git(repo, "clone", "-q", "--bare", ".", "../origin.git");
		GitOpsFixture.git(repo, "remote", "add", "origin", "../origin.git");
		GitOpsFixture.git(repo, "fetch", "-q", "origin");
		GitOpsFixture.git(repo, "branch", "-q", "-u", "origin/main");
	}

	@Test
	void localChangesDiscardAndRemotePush() throws Exception {
		WindowTestApp app = WindowTestApp.get();
		Path repo = GitOpsFixture.repo(dir.resolve("push"), "repo");
		trackOrigin(repo);
		GitOpsFixture.write(repo, "b.txt", "b\n");
		GitOpsFixture.commit(repo, "to push");
		GitOpsFixture.write(repo, "a.txt", "changed\n");
		RepositoriesFrame frame = standardWindow(app, repo);
		Shell shell = frame.getShell();
		ActionRegistryImpl actions = actions(frame);
		// Local Changes: the modified file chosen, Discard... asks, then discards it
		app.pumpUntil(() -> HostingAccountsWindowTest.find(shell, Table.class, t -> t.isVisible() && rows(t).toString().contains("a.txt")).size() == 1, 30_000);
		Field manager = RepositoriesFrame.class.getDeclaredField("controlsManager");
		manager.setAccessible(true);
		Field fileList = RepoPanelController.class.getDeclaredField("fileListController");
		fileList.setAccessible(true);
		// the file chosen as the arrow key chooses it; its table's selection listener updates the window's state
		WorkTreeFilesPanel panel = (WorkTreeFilesPanel) fileList.get(((RepoControlsManager) manager.get(frame)).getControls(((RepoControlsManager) manager.get(frame)).getRepo(repo), false));
		RevisionViewModel state = viewModel(frame);
		HostingAccountsWindowTest.press(app, runUntilShown(app, () -> {
			panel.selectRelative(1);
			state.update();
			actions.getAction(ActionIds.discard).run();
		}, "Discard"), "Discard");
		app.pumpUntil(() -> quietGit(repo, "status", "--porcelain").isEmpty(), 30_000);
		// Remote > Push pushes main to its upstream
		String head = GitOpsFixture.git(repo, "rev-parse", "HEAD");
		app.pumpUntil(() -> {
			state.update();
			return state.getSelectionState().detail != null;
		}, 30_000);
		actions.getAction(ActionIds.push).run();
		app.pumpUntil(() -> quietGit(repo, "--git-dir=../origin.git", "rev-parse", "main").equals(head), 30_000);
		// and a new branch without upstream to a branch of its name on the only remote, which becomes its upstream
		GitOpsFixture.git(repo, "switch", "-q", "-c", "nou");
		GitOpsFixture.write(repo, "n.txt", "n\n");
		GitOpsFixture.commit(repo, "nou 1");
		String nou = GitOpsFixture.git(repo, "rev-parse", "HEAD");
		actions.getAction(ActionIds.refresh).run();
		app.pumpUntil(() -> {
			state.update();
			RepoContext context = state.getSelectionState().state;
			return state.getSelectionState().detail != null && context.getCurrentHead() != null && context.getCurrentHead().getHead().getShortName().equals("nou");
		}, 30_000);
		actions.getAction(ActionIds.push).run();
		app.pumpUntil(() -> quietGit(repo, "ls-remote", "../origin.git", "refs/heads/nou").startsWith(nou), 30_000);
		app.pumpUntil(() -> quietGit(repo, "branch", "--list", "nou", "--format=%(upstream:short)").equals("origin/nou"), 30_000);
		shell.dispose();
	}

	@Test
	void localChangesCommitAreaFitsTheWindowAndCommitsWithPush() throws Exception {
		WindowTestApp app = WindowTestApp.get();
		Path repo = GitOpsFixture.repo(dir.resolve("commitPush"), "repo");
		trackOrigin(repo);
		GitOpsFixture.write(repo, "a.txt", "changed\n");
		GitOpsFixture.git(repo, "add", "a.txt");
		Shell shell = standardWindow(app, repo).getShell();
		// the Push box, enabled as main tracks origin/main, stands below Amend; at the opening size
		// the commit area ends inside the window
		app.pumpUntil(() -> !HostingAccountsWindowTest.find(shell, Button.class, b -> b.isVisible() && b.isEnabled() && b.getText().replace("&", "").equals("Push")).isEmpty(), 30_000);
		Button push = HostingAccountsWindowTest.find(shell, Button.class, b -> b.getText().replace("&", "").equals("Push")).getFirst();
		Button amend = HostingAccountsWindowTest.find(push.getParent(), Button.class, b -> b.getText().replace("&", "").equals("Amend last commit")).getFirst();
		Button commit = HostingAccountsWindowTest.find(push.getParent(), Button.class, b -> b.getText().equals("Commit")).getFirst();
		assertTrue(push.getBounds().y >= amend.getBounds().y + amend.getSize().y && commit.getBounds().y > push.getBounds().y
			&& amend.getBounds().x + amend.computeSize(SWT.DEFAULT, SWT.DEFAULT).x <= amend.getParent().getClientArea().width);
		assertTrue(app.display.map(push.getParent(), shell, push.getParent().getSize().x, 0).x <= shell.getClientArea().width);
		// a commit with Push ticked reaches origin
		HostingAccountsWindowTest.find(shell, StyledText.class, t -> t.isVisible() && t.getEditable()).getFirst().setText("pushed from the commit area");
		push.setSelection(true);
		push.notifyListeners(SWT.Selection, new Event());
		HostingAccountsWindowTest.press(app, push.getParent(), "Commit");
		app.pumpUntil(() -> quietGit(repo, "--git-dir=../origin.git", "log", "-1", "--format=%s", "main").equals("pushed from the commit area"), 30_000);
		shell.dispose();
	}

	@Test
	void localChangesStageAndCommitReadCommandSucceeded() throws Exception {
		WindowTestApp app = WindowTestApp.get();
		Path repo = GitOpsFixture.repo(dir.resolve("status"), "repo");
		GitOpsFixture.write(repo, "a.txt", "changed\n");
		RepositoriesFrame frame = standardWindow(app, repo);
		Shell shell = frame.getShell();
		ActionRegistryImpl actions = actions(frame);
		Field manager = RepositoriesFrame.class.getDeclaredField("controlsManager");
		manager.setAccessible(true);
		Field fileList = RepoPanelController.class.getDeclaredField("fileListController");
		fileList.setAccessible(true);
		WorkTreeFilesPanel panel = (WorkTreeFilesPanel) fileList.get(((RepoControlsManager) manager.get(frame)).getControls(((RepoControlsManager) manager.get(frame)).getRepo(repo), false));
		RevisionViewModel state = viewModel(frame);
		// Local Changes: the modified file listed and staged, and git prints no warning: the status line reads success
		Runnable listAndStage = () -> {
			app.pumpUntil(() -> HostingAccountsWindowTest.find(shell, Table.class, t -> t.isVisible() && rows(t).toString().contains("a.txt")).size() == 1, 30_000);
			app.pumpUntil(() -> {
				panel.selectRelative(1);
				state.update();
				actions.getAction(ActionIds.stage).run();
				return quietGit(repo, "status", "--porcelain").equals("M  a.txt");
			}, 30_000);
		};
		listAndStage.run();
		app.pumpUntil(() -> !HostingAccountsWindowTest.find(shell, Label.class, l -> l.getText().startsWith("Command ")).isEmpty(), 30_000);
		Label status = HostingAccountsWindowTest.find(shell, Label.class, l -> l.getText().startsWith("Command ")).getFirst();
		assertEquals("Command succeeded.", status.getText());
		// and so after a commit, whose git prints its summary on stdout, once the window has refreshed and the status has settled
		// (a refresh that ends after the typing may set the repository's stored draft again, so it is typed until Commit takes it)
		StyledText message = HostingAccountsWindowTest.find(shell, StyledText.class, t -> t.isVisible() && t.getEditable()).getFirst();
		Button commit = HostingAccountsWindowTest.find(shell, Button.class, b -> b.getText().equals("Commit")).getFirst();
		app.pumpUntil(() -> {
			if (!message.getText().equals("staged")) {
				message.setText("staged");
			}
			return commit.isEnabled();
		}, 30_000);
		HostingAccountsWindowTest.press(app, commit.getParent(), "Commit");
		app.pumpUntil(() -> quietGit(repo, "log", "-1", "--format=%s").equals("staged")
			&& HostingAccountsWindowTest.find(shell, Table.class, t -> t.isVisible() && rows(t).toString().contains("a.txt")).isEmpty(), 30_000);
		long end = System.currentTimeMillis() + 1000;
		app.pumpUntil(() -> System.currentTimeMillis() > end, 10_000);
		assertEquals("Command succeeded.", status.getText());
		// with core.autocrlf=true, a change of the same size is compared by content: View > Refresh lists it, and its
		// Stage, whose git warns of the LF endings, reads that
		GitOpsFixture.git(repo, "config", "core.autocrlf", "true");
		GitOpsFixture.write(repo, "a.txt", "chanGed\n");
		actions.getAction(ActionIds.refresh).run();
		listAndStage.run();
		app.pumpUntil(() -> status.getText().equals("Command produced warnings."), 30_000);
		shell.dispose();
	}

	@Test
	void pushRejectedByOriginReadsCommandFailedAndADivergedPushAsksToForce() throws Exception {
		WindowTestApp app = WindowTestApp.get();
		Path repo = GitOpsFixture.repo(dir.resolve("rejected"), "repo");
		trackOrigin(repo);
		// another clone pushes to origin a commit that repo has not fetched, and repo commits its own
		GitOpsFixture.git(repo, "clone", "-q", "../origin.git", "../other");
		Path other = repo.resolveSibling("other");
		GitOpsFixture.write(other, "b.txt", "b\n");
		GitOpsFixture.commit(other, "on origin");
		GitOpsFixture.git(other, "push", "-q", "origin", "main");
		GitOpsFixture.write(repo, "c.txt", "c\n");
		GitOpsFixture.commit(repo, "local");
		RepositoriesFrame frame = standardWindow(app, repo);
		Shell shell = frame.getShell();
		ActionRegistryImpl actions = actions(frame);
		RevisionViewModel state = viewModel(frame);
		app.pumpUntil(() -> {
			state.update();
			return state.getSelectionState().detail != null;
		}, 30_000);
		// Remote > Push: origin rejects it; the status line reads the failure, and the Output, opened for the failed
		// command, shows the command line (the push echoed none) and git's error
		actions.getAction(ActionIds.push).run();
		Shell output = HostingAccountsWindowTest.shell(app, "Output");
		String text = HostingAccountsWindowTest.find(output, StyledText.class, t -> true).getFirst().getText();
		app.pumpUntil(() -> !HostingAccountsWindowTest.find(shell, Label.class, l -> l.getText().equals("Command failed.")).isEmpty(), 30_000);
		assertTrue(text.contains(" push --porcelain ") && text.contains("error: failed to push some refs"), text);
		output.dispose();
		// once fetched, the push is known to need force: Push asks (it threw BugException: No SWT thread expected), and Force Push pushes
		GitOpsFixture.git(repo, "fetch", "-q", "origin");
		actions.getAction(ActionIds.refresh).run();
		app.pumpUntil(() -> {
			state.update();
			return state.getSelectionState().detail != null;
		}, 30_000);
		actions.getAction(ActionIds.push).run();
		HostingAccountsWindowTest.press(app, HostingAccountsWindowTest.shell(app, "Push"), "Force Push");
		app.pumpUntil(() -> quietGit(repo, "--git-dir=../origin.git", "log", "-1", "--format=%s", "main").equals("local"), 30_000);
		shell.dispose();
	}

	@Test
	void finishFeatureWithAMergeCommitStopsWhileMainHasCommitsTheFeatureLacks() throws Exception {
		WindowTestApp app = WindowTestApp.get();
		Path repo = GitOpsFixture.repo(dir.resolve("finishFeature"), "repo");
		GitOpsFixture.git(repo, "config", "gitflow.branch.develop", "main");
		GitOpsFixture.git(repo, "config", "gitflow.prefix.feature", "feature/");
		GitOpsFixture.git(repo, "checkout", "-q", "-b", "feature/x");
		GitOpsFixture.write(repo, "f.txt", "f\n");
		GitOpsFixture.commit(repo, "feature work");
		GitOpsFixture.git(repo, "checkout", "-q", "main");
		GitOpsFixture.write(repo, "m.txt", "m\n");
		GitOpsFixture.commit(repo, "main work");
		trackOrigin(repo);
		GitOpsFixture.git(repo, "checkout", "-q", "feature/x");
		String main = GitOpsFixture.git(repo, "rev-parse", "main");
		RepositoriesFrame frame = standardWindow(app, repo);
		// Finish Feature offers a merge commit; it would take the feature's tree and revert m.txt on main, so it stops
		Shell finish = runUntilShown(app, actions(frame).getAction(ActionIds.flowFeatureFinish)::run, "Finish Feature");
		assertTrue(HostingAccountsWindowTest.find(finish, Button.class, b -> b.getText().replace("&", "").equals("Create merge commit")).getFirst().getSelection());
		HostingAccountsWindowTest.press(app, finish, "Finish");
		Shell output = HostingAccountsWindowTest.shell(app, "Output");
		String text = HostingAccountsWindowTest.find(output, StyledText.class, t -> true).getFirst().getText();
		assertTrue(text.contains("New commits from the main branch have to be integrated first"), text);
		output.dispose();
		assertEquals(main, GitOpsFixture.git(repo, "rev-parse", "main"));
		assertEquals(main, GitOpsFixture.git(repo, "rev-parse", "origin/main"));
		frame.getShell().dispose();
	}

	@Test
	void miniLogMessageOfHeadTicksAmend() throws Exception {
		WindowTestApp app = WindowTestApp.get();
		Path repo = GitOpsFixture.repo(dir.resolve("miniLog"), "repo");
		trackOrigin(repo);
		GitOpsFixture.write(repo, "b.txt", "b\n");
		GitOpsFixture.commit(repo, "not pushed yet");
		GitOpsFixture.write(repo, "a.txt", "changed\n");
		RepositoriesFrame frame = standardWindow(app, repo);
		Shell shell = frame.getShell();
		Field manager = RepositoriesFrame.class.getDeclaredField("controlsManager");
		manager.setAccessible(true);
		Field status = RepoPanelController.class.getDeclaredField("statusController");
		status.setAccessible(true);
		RepoControlsManager controls = (RepoControlsManager) manager.get(frame);
		MiniLog miniLog = ((LocalCommitPanel) status.get(controls.getControls(controls.getRepo(repo), false))).miniLog;
		Field commits = MiniLog.class.getDeclaredField("commits");
		commits.setAccessible(true);
		Field graphEnd = MiniLog.class.getDeclaredField("graphEndX");
		graphEnd.setAccessible(true);
		Field offset = MiniLog.class.getDeclaredField("scrollOffset");
		offset.setAccessible(true);
		Field parent = MiniLog.class.getDeclaredField("parent");
		parent.setAccessible(true);
		app.pumpUntil(() -> {
			try {
				return ((List<?>) commits.get(miniLog)).size() > 1 && graphEnd.getInt(miniLog) > 0;
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}, 30_000);
		// a click on the message of HEAD (the first row) takes that commit up for Amend
		Event click = new Event();
		click.button = 1;
		click.x = graphEnd.getInt(miniLog) + 20;
		click.y = offset.getInt(miniLog) + 2;
		((Composite) parent.get(miniLog)).notifyListeners(SWT.MouseDown, click);
		Button amend = HostingAccountsWindowTest.find(shell, Button.class, b -> b.getText().replace("&", "").equals("Amend last commit")).getFirst();
		app.pumpUntil(amend::getSelection, 10_000);
		shell.dispose();
	}

	/** The Standard window's menu actions. */
	private static ActionRegistryImpl actions(RepositoriesFrame frame) throws ReflectiveOperationException {
		Field field = RepositoriesFrame.class.getDeclaredField("menuActions");
		field.setAccessible(true);
		return ((MenuActions) field.get(frame)).getActions();
	}

	/** The Standard window's view model, whose update reads the selection that the actions run on. */
	private static RevisionViewModel viewModel(RepositoriesFrame frame) throws ReflectiveOperationException {
		Field field = RepositoriesFrame.class.getDeclaredField("viewModel");
		field.setAccessible(true);
		return (RevisionViewModel) field.get(frame);
	}

	/** The Standard window that the working-tree window, opened on the repository, opens from its Window menu. */
	private static RepositoriesFrame standardWindow(WindowTestApp app, Path repo) throws Exception {
		WorkTreeFrame main = (WorkTreeFrame) app.open(repo);
		app.pumpUntil(() -> main.branchNode.getRepository() != null, 30_000);
		return standardWindow(app, main, repo);
	}

	/** The Standard window that the working-tree window's Window menu opens on its repository. */
	private static RepositoriesFrame standardWindow(WindowTestApp app, WorkTreeFrame main, Path repo) {
		main.actionBindings.getMainRegistry().getAction(ActionIds.newStandardWindow).run();
		app.pumpUntil(() -> app.context.getFrameManager().getFrames().stream().anyMatch(f -> f instanceof RepositoriesFrame r && tabs(r).contains(repo)), 30_000);
		return (RepositoriesFrame) app.context.getFrameManager().getFrames().stream().filter(f -> f instanceof RepositoriesFrame r && tabs(r).contains(repo)).findFirst().orElseThrow();
	}

	private static List<Path> tabs(RepositoriesFrame frame) {
		return frame.getTabs().stream().map(tab -> ((PathRef) tab).getPath()).toList();
	}

	static List<String> rows(Table table) {
		return Arrays.stream(table.getItems()).map(item -> {
			item.getText();
			return String.valueOf(item.getData());
		}).toList();
	}
}
