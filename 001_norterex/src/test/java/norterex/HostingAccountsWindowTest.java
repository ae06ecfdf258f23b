package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.CleanupMode;
import org.junit.jupiter.api.io.TempDir;

import com.miratra.core.prop.ConfigProperty;
import com.miratra.norterex.ActionIds;
import com.miratra.norterex.WindowTestApp;
import stubs.azure.AzureDevOpsStub;
import stubs.bitbucket.BitbucketStub;
import stubs.github.GitHubStub;
import stubs.jira.JiraStub;
import stubs.gitlab.GitLabStub;

/**
 * A GitHub Enterprise account added in the main window's Preferences, Hosting Providers page, at
 * the GitHub stand-in: a wrong token gives the server's message, the right one adds the account
 * with its login, and Ok keeps it; likewise a self-managed GitLab account, then edited and removed.
 * With an account, the main window lists the pull requests of a repository on the GitHub, GitLab,
 * Azure DevOps Server and Bitbucket stand-ins (a Bitbucket and an Azure DevOps Server account added
 * there, wrong token first). The Log that the main window's link opens fetches, merges (on the
 * stand-in or locally), rejects and creates GitHub pull requests, and creates Bitbucket ones, from
 * its Branches view. The JIRA stand-in gives the commit message an issue and has an issue
 * resolved after a push.
 */
class HostingAccountsWindowTest {
	/** Shared by the tests; the windows go on reading their repositories until the JVM ends. */
	@TempDir(cleanup = CleanupMode.NEVER)
	static Path dir;
	/** The Bitbucket stand-in, shared by the tests since the program's Bitbucket account for it stays in the settings. */
	private static BitbucketStub bitbucket;
	private static BitbucketStub.Repository bitbucketDemo;
	private final GitHubStub server = startServer();

	private static GitHubStub startServer() {
		try {
			GitHubStub server = GitHubStub.start(0);
			server.addUser("octo", "ghp_stubtoken");
			return server;
		}
		catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@AfterEach
	void stop() {
		server.close();
	}

	@Test
	void accountAddedOnHostingProvidersPage() throws Exception {
		WindowTestApp app = WindowTestApp.get();
		plainPasswordStore(app);
		WorkTreeFrame frame = (WorkTreeFrame) app.open(GitOpsFixture.repo(dir, "r"));
		frame.actionBindings.getMainRegistry().findAction(ActionIds.preferences).run();
		Shell preferences = shell(app, "Preferences");
		// the Add button's menu, filled as its click fills it, and its GitHub Enterprise entry
		Menu menu = new Menu(preferences, SWT.POP_UP);
		for (Button button : find(preferences, Button.class, b -> b.getData("norterex.action") instanceof MenuButtonAction)) {
			((MenuButtonAction) button.getData("norterex.action")).owner.popupFiller.fillMenu(menu, null);
		}
		Arrays.stream(menu.getItems()).filter(item -> item.getText().replace("&", "").startsWith("GitHub Enterprise")).findFirst().orElseThrow()
			.notifyListeners(SWT.Selection, new Event());

		Shell add = shell(app, "Add Hosting Provider");
		List<Text> fields = find(add, Text.class, text -> true);
		fields.get(0).setText(server.getBaseUrl());
		fields.get(1).setText("wrong");
		press(app, add, "Add");
		Shell failed = shell(app, "Command Failed");
		assertEquals(List.of("HTTP 401: {\"message\":\"Bad credentials\"}"), find(failed, StyledText.class, text -> true).stream().map(StyledText::getText).toList());
		press(app, failed, "OK");

		fields.get(1).setText("ghp_stubtoken");
		press(app, add, "Add");
		app.pumpUntil(add::isDisposed, 30_000);
		press(app, preferences, "OK");
		app.pumpUntil(preferences::isDisposed, 30_000);

		List<String> accounts = new ArrayList<>();
		for (ProviderStore account : app.model.getRepoCatalog().findProviders("github.enterprise")) {
			accounts.add(((GitHubAccount) account).getAccount() + "@" + ((GitHubAccount) account).getRootUrl());
		}
		assertTrue(accounts.contains("octo@" + server.getBaseUrl()), accounts.toString());
	}

	@Test
	void selfHostedGitLabAccountAddedEditedAndRemoved() throws Exception {
		WindowTestApp app = WindowTestApp.get();
		plainPasswordStore(app);
		GitLabStub gitLab = GitLabStub.start(0);
		gitLab.addUser("octo", "glpat-token");
		Path repo = GitOpsFixture.repo(dir, "gl");
		Shell preferences = preferences(app, repo);
		Shell add = addDialog(app, preferences, "GitLab (Self Hosted)");
		assertTrue(addAccount(app, add, gitLab.getBaseUrl(), "wrong").endsWith("401 Unauthorized"));
		assertNull(addAccount(app, add, gitLab.getBaseUrl(), "glpat-token"));
		ok(app, preferences);
		assertEquals(List.of("GitLab (Self Hosted)"), labels(app, "gitlab.selfHosted"));

		preferences = preferences(app, repo);
		press(app, accountsPage(preferences, "GitLab (Self Hosted)"), "Edit");
		Shell edit = shell(app, "GitLab");
		find(edit, Text.class, t -> true).getFirst().setText("Office GitLab");
		ok(app, edit);
		ok(app, preferences);
		assertEquals(List.of("Office GitLab"), labels(app, "gitlab.selfHosted"));

		preferences = preferences(app, repo);
		press(app, accountsPage(preferences, "Office GitLab"), "Remove");
		ok(app, preferences);
		assertEquals(List.of(), labels(app, "gitlab.selfHosted"));
		gitLab.close();
	}

	@Test
	void jiraIssuePickedForTheCommitMessage() throws Exception {
		WindowTestApp app = WindowTestApp.get();
		plainPasswordStore(app);
		JiraStub jira = JiraStub.start(0);
		jira.addUser("alice", "secret");
		JiraStub.Project demo = jira.addProject("DEMO");
		jira.addIssue(demo, "Crash on start", null, "1", "alice", "In Progress", jira.addVersion(demo, "1.1", false, false));
		Path repo = GitOpsFixture.repo(dir, "jira");
		GitOpsFixture.git(repo, "config", "bugtraq.url", jira.getBaseUrl() + "browse/DEMO-%BUGID%");
		GitOpsFixture.git(repo, "config", "bugtraq.logIdRegex", "DEMO-(\\d+)");
		WorkTreeFrame frame = (WorkTreeFrame) app.open(repo);
		StyledText editor = (StyledText) frame.commitView.getControl();
		app.pumpUntil(editor::getEnabled, 30_000);
		// the user opens the history menu, as its button fills it, and chooses its entry while the issues start loading
		Menu history = new Menu(frame.getShell(), SWT.POP_UP);
		frame.commitView.addMenuItems(null, null, new MenuBuilder(true, history));
		long chosen = System.currentTimeMillis() + 2000;
		app.pumpUntil(() -> {
			dismissNotice(app);
			return System.currentTimeMillis() > chosen;
		}, 10_000);
		Arrays.stream(history.getItems()).filter(i -> i.getText().startsWith("Select from JIRA")).findFirst().orElseThrow()
			.notifyListeners(SWT.Selection, new Event());
		jiraLogin(app);
		Shell select = shell(app, "Select Issue");
		Table issues = find(select, Table.class, t -> true).getFirst();
		app.pumpUntil(() -> issues.getItemCount() == 1, 30_000);
		issues.select(0);
		issues.notifyListeners(SWT.Selection, new Event());
		// once the first load has ended, the user picks the last row (two of the queries list the issue), and Refresh
		// loads the issues again as new objects: the issue stays selected, once
		Link loadAll = find(select, Link.class, l -> l.getText().contains("Load All Issues")).getFirst();
		Supplier<Long> searches = () -> jira.getRequests().stream().filter(r -> r.startsWith("GET /rest/api/2/search")).count();
		app.pumpUntil(() -> searches.get() == 3 && loadAll.getEnabled(), 30_000);
		// the loader clears its pending request only after the view is told that the load ended
		long ended = System.currentTimeMillis() + 1000;
		app.pumpUntil(() -> System.currentTimeMillis() > ended, 5_000);
		issues.setSelection(issues.getItemCount() - 1);
		issues.notifyListeners(SWT.Selection, new Event());
		press(app, select, "Refresh");
		app.pumpUntil(() -> searches.get() == 6 && loadAll.getEnabled(), 30_000);
		press(app, select, "Select");
		app.pumpUntil(() -> !editor.getText().isEmpty(), 30_000);
		assertEquals("DEMO-1: Crash on start", editor.getText());
		jira.close();
	}

	@Test
	void jiraIssueResolvedAfterPush() throws Exception {
		WindowTestApp app = WindowTestApp.get();
		plainPasswordStore(app);
		JiraStub jira = JiraStub.start(0);
		jira.addUser("alice", "secret");
		JiraStub.Project demo = jira.addProject("DEMO");
		JiraStub.Issue issue = jira.addIssue(demo, "Crash on start", null, "1", "alice", "In Progress", jira.addVersion(demo, "1.1", false, false));
		Path repo = GitOpsFixture.repo(dir, "resolve");
		Path remote = dir.resolve("resolve.git");
		GitOpsFixture.git(dir, "init", "-q", "--bare", "-b", "main", remote.toString());
		GitOpsFixture.git(repo, "remote", "add", "origin", remote.toString());
		GitOpsFixture.git(repo, "push", "-q", "-u", "origin", "main");
		GitOpsFixture.git(repo, "config", "bugtraq.url", jira.getBaseUrl() + "browse/DEMO-%BUGID%");
		GitOpsFixture.git(repo, "config", "bugtraq.logIdRegex", "DEMO-(\\d+)");
		GitOpsFixture.write(repo, "fix.txt", "fix\n");
		GitOpsFixture.commit(repo, "DEMO-1 fix the crash");
		WorkTreeFrame frame = (WorkTreeFrame) app.open(repo);
		Action push = frame.actionBindings.getMainRegistry().getAction(ActionIds.push);
		app.pumpUntil(push::isEnabled, 30_000);
		push.run();
		press(app, shell(app, "Push"), "Push");
		jiraLogin(app);
		press(app, shell(app, "Resolve JIRA Issue"), "Resolve Issue");
		app.pumpUntil(() -> "Resolved".equals(issue.status), 30_000);
		assertEquals(List.of("1.1"), issue.fixVersions.stream().map(version -> version.name).toList());
		assertEquals(GitOpsFixture.git(repo, "rev-parse", "main"), GitOpsFixture.git(remote, "rev-parse", "main"));
		jira.close();
	}

	@Test
	void pullRequestsListedInTheMainWindow() throws Exception {
		GitHubStub gitHub = GitHubStub.start(0);
		openLogFromLink(WindowTestApp.get(), gitHubPullRequest(gitHub, "pr"), "Pull Requests");
		gitHub.close();
	}

	/**
	 * The Log that the main window's link opens lists the pull request in its Branches view; its
	 * context menu fetches it, then merges it on the GitHub stand-in from the Merge dialog.
	 */
	@Test
	void pullRequestFetchedAndMergedFromTheLog() throws Exception {
		GitHubStub gitHub = GitHubStub.start(0);
		mergeFromTheLog(gitHub, "merge", "Merge on GitHub");
		WindowTestApp.get().pumpUntil(() -> gitHub.getPullRequests().getFirst().state.equals("MERGED"), 30_000);
		gitHub.close();
	}

	/** The Merge dialog's local merge checks out a branch of the fetched pull request merged into the target branch. */
	@Test
	void pullRequestMergedLocallyFromTheLog() throws Exception {
		GitHubStub gitHub = GitHubStub.start(0);
		Path repo = mergeFromTheLog(gitHub, "local", "Merge to Local Repository");
		String main = GitOpsFixture.git(repo, "rev-parse", "main");
		WindowTestApp.get().pumpUntil(() -> {
			try {
				return !GitOpsFixture.git(repo, "rev-parse", "HEAD").equals(main);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}, 30_000);
		assertEquals(List.of(main, GitOpsFixture.git(repo, "rev-parse", "feature")), List.of(GitOpsFixture.git(repo, "rev-parse", "HEAD^1"), GitOpsFixture.git(repo, "rev-parse", "HEAD^2^2")));
		assertEquals("OPEN", gitHub.getPullRequests().getFirst().state);
		gitHub.close();
	}

	/** The Log's Comments view lists the comment of the pull request on the GitHub stand-in, once fetched. */
	@Test
	void pullRequestCommentsShownInTheLog() throws Exception {
		GitHubStub gitHub = GitHubStub.start(0);
		Path repo = gitHubPullRequest(gitHub, "comments");
		LogPanel log = openLogFromLink(WindowTestApp.get(), repo, "Pull Requests");
		fetchInTheLog(WindowTestApp.get(), log, repo);
		Field field = LogPanel.class.getDeclaredField("commentsController");
		field.setAccessible(true);
		CommentsController comments = (CommentsController) field.get(log);
		WindowTestApp.get().pumpUntil(() -> !comments.table.getRows().isEmpty(), 30_000);
		assertEquals(List.of("Looks good"), comments.table.getRows().stream().map(c -> ((CommentRow) c).getSubject()).toList());
		gitHub.close();
	}

	/** The Log's Repository menu's Add Comment, on the fetched pull request's commit, comments on it at the GitHub stand-in. */
	@Test
	void pullRequestCommentAddedFromTheLog() throws Exception {
		WindowTestApp app = WindowTestApp.get();
		GitHubStub gitHub = GitHubStub.start(0);
		Path repo = gitHubPullRequest(gitHub, "comment");
		LogPanel log = openLogFromLink(app, repo, "Pull Requests");
		ContentSink branches = fetchInTheLog(app, log, repo);
		// its box checked in the Branches view, the graph shows the fetched pull request's commit (the feature merged into main), selected
		BranchTreeNode[] pull = new BranchTreeNode[1];
		app.pumpUntil(() -> (pull[0] = ((List<?>) branches.collectAllNodes()).stream().map(BranchTreeNode.class::cast).filter(n -> n.getItem() instanceof ProviderPullRequestItem).findFirst().orElse(null)) != null, 30_000);
		branches.contentProvider.getPresenter().setState(pull[0]);
		String id = GitOpsFixture.git(repo, "for-each-ref", "--format=%(objectname)", "refs/pulls");
		RefLogPanelModel graph = log.graphController.getGraphView();
		Field field = LogPanel.class.getDeclaredField("actions");
		field.setAccessible(true);
		Action add = ((LogActions) field.get(log)).getActionMap().getAction(ActionIds.reviewCommentCreate);
		app.pumpUntil(() -> {
			graph.setSelectedCommits(graph.listCommits().stream().filter(n -> n.getCommitId() != null && n.getCommitId().toHexString().equals(id)).toList(), true);
			graph.getControl().notifyListeners(SWT.FocusIn, new Event());
			return add.isEnabled();
		}, 30_000);
		add.run();
		Shell dialog = shell(app, "Add Comment");
		find(dialog, Text.class, t -> true).getFirst().setText("Thanks");
		press(app, dialog, "Add Comment");
		app.pumpUntil(() -> gitHub.getPullRequests().getFirst().comments.size() == 2, 30_000);
		assertEquals("Thanks", gitHub.getPullRequests().getFirst().comments.getLast().body);
		gitHub.close();
	}

	/** Fetches the listed pull request from the Log's Branches view, then answers its Merge dialog with that option. */
	static Path mergeFromTheLog(GitHubStub gitHub, String name, String option) throws Exception {
		WindowTestApp app = WindowTestApp.get();
		Path repo = gitHubPullRequest(gitHub, name);
		ContentSink branches = fetchInTheLog(app, openLogFromLink(app, repo, "Pull Requests"), repo);
		contextMenu(app, branches, item -> item instanceof PullRequestItemBase || item instanceof ProviderPullRequestItem, "Merge...");
		Shell merge = shell(app, "Merge Pull Request");
		Button target = find(merge, Button.class, b -> b.getText().replace("&", "").equals(option)).getFirst();
		target.setSelection(true);
		target.notifyListeners(SWT.Selection, new Event());
		press(app, merge, "OK");
		return repo;
	}

	/** Fetches the listed pull request from the Log's Branches view; the Branches view's tree. */
	static ContentSink fetchInTheLog(WindowTestApp app, LogPanel log, Path repo) throws Exception {
		Field panel = LogPanel.class.getDeclaredField("branchesPanel");
		panel.setAccessible(true);
		ContentSink branches = ((BranchPanel) panel.get(log)).tree;
		contextMenu(app, branches, item -> item instanceof PullRequestItemBase || item instanceof ProviderPullRequestItem, "Fetch");
		// fetched: the listed pull request is linked to its local ref
		app.pumpUntil(() -> branches.selectMatching(item -> true, item -> item instanceof ProviderPullRequestItem p && p.getLocalItem() != null), 30_000);
		String pull = GitOpsFixture.git(repo, "for-each-ref", "--format=%(refname)", "refs/pulls");
		assertEquals(GitOpsFixture.git(repo, "rev-parse", "feature"), GitOpsFixture.git(repo, "rev-parse", pull + "^2"));
		return branches;
	}

	/** The Log's Branches view closes the listed pull request on the GitHub stand-in with its Reject entry, with a comment to its author. */
	@Test
	void pullRequestRejectedFromTheLog() throws Exception {
		WindowTestApp app = WindowTestApp.get();
		GitHubStub gitHub = GitHubStub.start(0);
		LogPanel log = openLogFromLink(app, gitHubPullRequest(gitHub, "reject"), "Pull Requests");
		Field panel = LogPanel.class.getDeclaredField("branchesPanel");
		panel.setAccessible(true);
		contextMenu(app, ((BranchPanel) panel.get(log)).tree, item -> item instanceof PullRequestItemBase, "Reject");
		Shell reject = shell(app, "Reject");
		find(reject, Text.class, text -> (text.getStyle() & SWT.MULTI) != 0).getFirst().setText("Not needed");
		press(app, reject, "Reject");
		app.pumpUntil(() -> gitHub.getPullRequests().getFirst().state.equals("CLOSED") && gitHub.getPullRequests().getFirst().comments.size() == 2, 30_000);
		assertEquals("Not needed", gitHub.getPullRequests().getFirst().comments.getLast().body);
		gitHub.close();
	}

	/**
	 * A branch pushed to the GitHub stand-in gets a pull request from the Log's Branches view: Create
	 * Pull Request opens the program's dialog (the option that shows it instead of GitHub's page),
	 * whose Create adds the pull request on the stand-in.
	 */
	@Test
	void pullRequestCreatedFromTheLog() throws Exception {
		WindowTestApp app = WindowTestApp.get();
		GitHubStub gitHub = GitHubStub.start(0);
		Path repo = gitHubPullRequest(gitHub, "create");
		GitOpsFixture.git(repo, "checkout", "-q", "-b", "topic");
		GitOpsFixture.write(repo, "t.txt", "topic\n");
		GitOpsFixture.commit(repo, "Topic");
		GitOpsFixture.git(repo, "push", "-q", "-u", "origin", "topic");
		gitHub.setBranch(gitHub.getPullRequests().getFirst().base, "topic", GitOpsFixture.git(repo, "rev-parse", "topic"));
		System.setProperty(SystemProperties.prefixKey("log.github.createPullRequestOverAPI"), "true");
		ConfigProperty.resetCache();
		LogPanel log = openLogFromLink(app, repo, "Pull Requests");
		Field panel = LogPanel.class.getDeclaredField("branchesPanel");
		panel.setAccessible(true);
		contextMenu(app, ((BranchPanel) panel.get(log)).tree, item -> item instanceof BranchNode node && node.getState().getFullName().equals("refs/heads/topic"), "Create Pull Request");
		// the Title and Description box spans the dialog as the target combo does, below its label
		Shell create = shell(app, "Create");
		Text box = find(create, Text.class, t -> (t.getStyle() & SWT.MULTI) != 0).getFirst();
		Combo target = find(create, Combo.class, c -> true).getFirst();
		Label header = find(create, Label.class, l -> l.getText().replace("&", "").equals("Title and Description")).getFirst();
		app.pumpUntil(() -> box.getSize().x > 0, 10_000);
		assertEquals(target.getBounds().x + target.getSize().x, box.getBounds().x + box.getSize().x);
		assertTrue(header.getBounds().y + header.getSize().y <= box.getBounds().y, header.getBounds() + " above " + box.getBounds());
		press(app, create, "Create");
		app.pumpUntil(() -> gitHub.getPullRequests().size() == 2, 30_000);
		GitHubStub.PullRequest created = gitHub.getPullRequests().getLast();
		assertEquals(List.of("topic", "main", "octo"), List.of(created.headRefName, created.baseRefName, created.author.login));
		System.clearProperty(SystemProperties.prefixKey("log.github.createPullRequestOverAPI"));
		ConfigProperty.resetCache();
		gitHub.close();
	}

	/** A repository on the GitHub stand-in with a pull request of another user, and a GitHub Enterprise account for it. */
	static Path gitHubPullRequest(GitHubStub gitHub, String name) throws Exception {
		WindowTestApp app = WindowTestApp.get();
		plainPasswordStore(app);
		gitHub.addUser("octo", "ghp-token");
		GitHubStub.Repository demo = gitHub.addRepository("octo", "demo", "main", null);
		Path repo = hostedRepo(name, gitHub.getBaseUrl() + "octo/demo.git");
		gitHub.setBranch(demo, "main", GitOpsFixture.git(repo, "rev-parse", "main"));
		gitHub.setBranch(demo, "feature", GitOpsFixture.git(repo, "rev-parse", "feature"));
		// a pull request of another user, created as the provider's client creates it
		gitHub.addUser("hubot", "ghp-other");
		GitHubApiClient connection = new GitHubApiClient(GitHubOAuthConfig.createEnterprise(ResourceUri.parse(gitHub.getBaseUrl()), null, null, null, UrlScheme.HTTPS),
			"ghp-other", null, new ProxySettings(SettingsSection.create(), ProxySyncFactory.create()), FingerprintStore.DEFAULT, null, null);
		PullRequestClient client = new PullRequestClient(new GitHubRepository("octo", "demo"), connection);
		client.addReview(client.createPullRequest(client.getRepository(), "Add feature", "feature", "main", "Body", false), "Looks good");

		Shell preferences = preferences(app, repo);
		assertNull(addAccount(app, addDialog(app, preferences, "GitHub Enterprise"), gitHub.getBaseUrl(), "ghp-token"));
		ok(app, preferences);
		return repo;
	}

	@Test
	void mergeRequestsListedInTheMainWindow() throws Exception {
		WindowTestApp app = WindowTestApp.get();
		plainPasswordStore(app);
		GitLabStub gitLab = GitLabStub.start(0);
		GitLabStub.Project demo = gitLab.addProject("octo/demo", gitLab.addUser("octo", "glpat-token"), "main", null);
		Path repo = hostedRepo("mr", gitLab.getBaseUrl() + "octo/demo.git");
		gitLab.setBranch(demo, "main", GitOpsFixture.git(repo, "rev-parse", "main"));
		gitLab.setBranch(demo, "feature", GitOpsFixture.git(repo, "rev-parse", "feature"));
		// a merge request of another user, created as GitLabMergeRequestRefreshTest creates it
		gitLab.addUser("hubot", "glpat-other");
		GitLabAccount account = new GitLabAccount(new Object(), UUID.randomUUID(), "gitlab.selfManaged", TokenStore.NONE);
		account.setUrl(ResourceUri.parse(gitLab.getBaseUrl()));
		GitLabClient client = new GitLabClient(GitLabConfig.create(ResourceUri.parse(gitLab.getBaseUrl()), null, null, null, UrlScheme.HTTPS),
			new RepositorySession(new TokenSource("glpat-other", true), account), new DefaultUrlOpener(new ProxySettings(SettingsSection.create(), ProxySyncFactory.create()), (ShellScope) null),
			FingerprintStore.DEFAULT, null, null);
		GitLabMergeRequestApi api = new GitLabNoteFactoryProvider(null, client, account, "hubot").createNoteFactory(new GitLabProjectId(FsPath.fromPath("octo/demo")));
		api.createMergeRequest(api.getRepository(), "main", "feature", "Add feature", "Body", null);

		Shell preferences = preferences(app, repo);
		assertNull(addAccount(app, addDialog(app, preferences, "GitLab (Self Hosted)"), gitLab.getBaseUrl(), "glpat-token"));
		ok(app, preferences);
		openLogFromLink(app, repo, "Merge Requests");
		gitLab.close();
	}

	@Test
	void azurePullRequestsListedInTheMainWindow() throws Exception {
		WindowTestApp app = WindowTestApp.get();
		plainPasswordStore(app);
		AzureDevOpsStub azure = AzureDevOpsStub.start(0);
		azure.addUser("Octo", "azure-pat");
		AzureDevOpsStub.Repository demo = azure.addRepository("Demo", "demo", null);
		Path repo = hostedRepo("azpr", azure.getBaseUrl() + "/Demo/_git/demo");
		azure.setBranch(demo, "main", GitOpsFixture.git(repo, "rev-parse", "main"));
		azure.setBranch(demo, "feature", GitOpsFixture.git(repo, "rev-parse", "feature"));
		// a pull request of another user, created as AzurePullRequestRefreshTest creates it
		azure.addUser("Hubot", "azure-other");
		ClientAccount account = new ClientAccount(new Object(), UUID.randomUUID(), "azure.onPremise", TokenStore.NONE);
		account.setRootUrl(ResourceUri.parse(azure.getBaseUrl()));
		account.setManualAccessToken("azure-other");
		DefaultUrlOpener opener = new DefaultUrlOpener(new ProxySettings(SettingsSection.create(), ProxySyncFactory.create()), (ShellScope) null);
		RepoRef ref = new RepoRef(new CaseInsensitiveKey(""), "Demo", "demo");
		PullRequestService service = new PullRequestService(ref, new AzureDevOpsApi(ref.getOwner2(), ProviderEndpoint.of(account.getRootUrl(), null, null, null, UrlScheme.HTTPS),
			AzureDevOpsApi.createConnection(account, FingerprintStore.DEFAULT, opener, null, null), ref.getLoginName(), opener, FingerprintStore.DEFAULT, null, null), account);
		service.createPullRequest(service.getRepository(), CommitRef3.branchRef("main"), CommitRef3.branchRef("feature"), "Add feature", "Body");

		Shell preferences = preferences(app, repo);
		Shell add = addDialog(app, preferences, "Azure DevOps Server");
		assertTrue(addAccount(app, add, azure.getBaseUrl(), "wrong").startsWith("Server returned HTTP response code: 401"));
		assertNull(addAccount(app, add, azure.getBaseUrl(), "azure-pat"));
		ok(app, preferences);
		openLogFromLink(app, repo, "Pull Requests");
		azure.close();
	}

	@Test
	void bitbucketPullRequestsListedInTheMainWindow() throws Exception {
		openLogFromLink(WindowTestApp.get(), bitbucketRepo("bbpr"), "Pull Requests");
	}

	/**
	 * A branch pushed to the Bitbucket stand-in gets a pull request from the Log's Branches view:
	 * Create Pull Request opens the program's dialog, whose Create with the optional Reviewers field
	 * left empty adds the pull request on the stand-in.
	 */
	@Test
	void bitbucketPullRequestCreatedWithoutReviewers() throws Exception {
		WindowTestApp app = WindowTestApp.get();
		Path repo = bitbucketRepo("bbcreate");
		GitOpsFixture.git(repo, "checkout", "-q", "-b", "topic");
		GitOpsFixture.write(repo, "t.txt", "topic\n");
		GitOpsFixture.commit(repo, "Topic");
		GitOpsFixture.git(repo, "push", "-q", "-u", "origin", "topic");
		bitbucket.setBranch(bitbucketDemo, "topic", GitOpsFixture.git(repo, "rev-parse", "topic"));
		int before = bitbucket.getPullRequests().size();
		System.setProperty(SystemProperties.prefixKey("log.bitbucket.createPullRequestOverAPI"), "true");
		ConfigProperty.resetCache();
		LogPanel log = openLogFromLink(app, repo, "Pull Requests");
		Field panel = LogPanel.class.getDeclaredField("branchesPanel");
		panel.setAccessible(true);
		contextMenu(app, ((BranchPanel) panel.get(log)).tree, item -> item instanceof BranchNode node && node.getState().getFullName().equals("refs/heads/topic"), "Create Pull Request");
		press(app, shell(app, "Create"), "Create");
		app.pumpUntil(() -> bitbucket.getPullRequests().size() == before + 1, 30_000);
		BitbucketStub.PullRequest created = bitbucket.getPullRequests().getLast();
		assertEquals(List.of("topic", "main", "octo"), List.of(created.sourceBranch, created.destinationBranch, created.author.username));
		System.clearProperty(SystemProperties.prefixKey("log.bitbucket.createPullRequestOverAPI"));
		ConfigProperty.resetCache();
	}

	/**
	 * A repository on the Bitbucket stand-in, which the first call starts with a pull request of
	 * another user and adds a Bitbucket account for.
	 */
	static Path bitbucketRepo(String name) throws Exception {
		WindowTestApp app = WindowTestApp.get();
		boolean first = bitbucket == null;
		if (first) {
			plainPasswordStore(app);
			bitbucket = BitbucketStub.start(0);
			bitbucket.addUser("octo", "bb-refresh");
			bitbucketDemo = bitbucket.addRepository("octo/demo", null, "main");
		}
		System.setProperty(SystemProperties.prefixKey("bitbucket.url"), bitbucket.getBaseUrl());
		// Bitbucket repositories are on bitbucket.org, whose API the property moves to the stand-in
		Path repo = hostedRepo(name, "https://bitbucket.org/octo/demo.git");
		bitbucket.setBranch(bitbucketDemo, "main", GitOpsFixture.git(repo, "rev-parse", "main"));
		bitbucket.setBranch(bitbucketDemo, "feature", GitOpsFixture.git(repo, "rev-parse", "feature"));
		if (first) {
			// a pull request of another user, created as BitbucketPullRequestRefreshTest creates it
			bitbucket.addUser("hubot", "bb-other");
			BitbucketAccountEntry account = new BitbucketAccountEntry(new Object(), UUID.randomUUID(), TokenStore.NONE);
			account.setAccount("hubot");
			account.setRefreshToken("bb-other");
			UrlOpener opener = new DefaultUrlOpener(new ProxySettings(SettingsSection.create(), ProxySyncFactory.create()), (ShellScope) null);
			BitbucketPullRequests api = new BitbucketPullRequests(new BitbucketRepositoryId("octo", "demo"), new BitbucketClient(BitbucketConfig.createRemote(account),
				BitbucketClient.createSession(account, FingerprintStore.DEFAULT, opener, null, null), opener, FingerprintStore.DEFAULT, null, null), account);
			api.createPullRequest(api.getRepo(), CommitRef3.branchRef("main"), CommitRef3.branchRef("feature"), "Add feature", "Body", List.of());
			account.clearCachedToken();

			Shell preferences = preferences(app, repo);
			Shell add = addDialog(app, preferences, "Bitbucket");
			assertTrue(addAccount(app, add, "wrong").startsWith("Server returned HTTP response code: 400"));
			assertNull(addAccount(app, add, "bb-refresh"));
			ok(app, preferences);
		}
		return repo;
	}

	/** A repository with a feature branch whose remote's URL is on a stand-in; git itself fetches from a bare repository. */
	static Path hostedRepo(String name, String url) throws Exception {
		Path repo = GitOpsFixture.repo(dir, name);
		GitOpsFixture.git(repo, "checkout", "-q", "-b", "feature");
		GitOpsFixture.write(repo, "f.txt", "feature\n");
		GitOpsFixture.commit(repo, "Feature");
		GitOpsFixture.git(repo, "checkout", "-q", "main");
		Path remote = dir.resolve(name + ".git");
		GitOpsFixture.git(dir, "clone", "-q", "--bare", repo.toString(), remote.toString());
		GitOpsFixture.git(repo, "remote", "add", "origin", url);
		GitOpsFixture.git(repo, "config", "url." + remote + ".insteadOf", url);
		GitOpsFixture.git(repo, "fetch", "-q", "origin");
		return repo;
	}

	/** Opens the main window, runs its hosting provider sync from the status bar, and follows the link that lists the requests to the Log. */
	static LogPanel openLogFromLink(WindowTestApp app, Path repo, String requests) throws Exception {
		WorkTreeFrame frame = (WorkTreeFrame) app.open(repo);
		Field field = WorkTreeFrame.class.getDeclaredField("statusItem");
		field.setAccessible(true);
		ProviderStatusItem sync = (ProviderStatusItem) field.get(frame);
		app.pumpUntil(sync::isEnabled, 30_000);
		sync.run();
		Predicate<Link> shown = l -> l.isVisible() && l.getText().equals("<a>" + requests + "</a>");
		app.pumpUntil(() -> !find(frame.getShell(), Link.class, shown).isEmpty(), 30_000);
		find(frame.getShell(), Link.class, shown).getFirst().notifyListeners(SWT.Selection, new Event());
		int frames = app.context.getFrameManager().getFrames().size();
		press(app, shell(app, "Open Log"), "Open");
		app.pumpUntil(() -> app.context.getFrameManager().getFrames().stream().skip(frames).anyMatch(f -> f instanceof LogPanel), 30_000);
		return (LogPanel) app.context.getFrameManager().getFrames().stream().skip(frames).filter(f -> f instanceof LogPanel).findFirst().orElseThrow();
	}

	/** Selects the item in the Branches view, once listed, opens its context menu as a right click does, and clicks the entry. */
	static void contextMenu(WindowTestApp app, ContentSink branches, Predicate<Object> item, String label) {
		List<Menu> shown = new ArrayList<>();
		Listener onShow = event -> {
			// a scroll bar shows too
			if (event.widget instanceof Menu menu) {
				shown.add(menu);
			}
		};
		Predicate<MenuItem> named = entry -> entry.getText().replace("&", "").startsWith(label);
		app.display.addFilter(SWT.Show, onShow);
		try {
			// a refresh of the view between its selection and the right click can take the selection: select and click again
			long[] again = {0};
			app.pumpUntil(() -> {
				if (shown.stream().anyMatch(menu -> Arrays.stream(menu.getItems()).anyMatch(named))) {
					return true;
				}
				if (System.currentTimeMillis() > again[0] && branches.selectMatching(node -> true, item)) {
					shown.forEach(menu -> menu.setVisible(false));
					shown.clear();
					branches.getControl().setFocus();
					branches.getControl().notifyListeners(SWT.FocusIn, new Event());
					while (app.display.readAndDispatch()) {
						// the selection of the focused view
					}
					Event detect = new Event();
					detect.x = branches.getControl().toDisplay(5, 5).x;
					detect.y = branches.getControl().toDisplay(5, 5).y;
					branches.getControl().notifyListeners(SWT.MenuDetect, detect);
					again[0] = System.currentTimeMillis() + 5000;
				}
				return false;
			}, 30_000);
		}
		finally {
			app.display.removeFilter(SWT.Show, onShow);
		}
		Menu menu = shown.stream().filter(m -> Arrays.stream(m.getItems()).anyMatch(named)).findFirst().orElseThrow();
		Arrays.stream(menu.getItems()).filter(named).findFirst().orElseThrow().notifyListeners(SWT.Selection, new Event());
		menu.setVisible(false);
	}

	/** Answers the JIRA login dialog with the stand-in's user and password. */
	static void jiraLogin(WindowTestApp app) {
		Shell login = shell(app, "Connect to JIRA");
		for (Button radio : find(login, Button.class, b -> (b.getStyle() & SWT.RADIO) != 0)) {
			radio.setSelection(radio.getText().contains("username"));
			radio.notifyListeners(SWT.Selection, new Event());
		}
		List<Text> fields = find(login, Text.class, text -> true);
		fields.get(1).setText("alice");
		fields.get(2).setText("secret");
		press(app, login, "Connect");
	}

	/** Fills the add dialog's fields and presses Add: the failure's message, or null once the account is added. */
	static String addAccount(WindowTestApp app, Shell add, String... values) {
		List<Text> fields = find(add, Text.class, text -> true);
		for (int i = 0; i < values.length; i++) {
			fields.get(i).setText(values[i]);
		}
		press(app, add, "Add");
		app.pumpUntil(() -> add.isDisposed() || Arrays.stream(app.display.getShells()).anyMatch(s -> s.isVisible() && s.getText().startsWith("Command Failed")), 30_000);
		if (add.isDisposed()) {
			return null;
		}
		Shell failed = shell(app, "Command Failed");
		String message = find(failed, StyledText.class, text -> true).getFirst().getText();
		press(app, failed, "OK");
		return message;
	}

	static void ok(WindowTestApp app, Shell shell) {
		press(app, shell, "OK");
		app.pumpUntil(shell::isDisposed, 30_000);
	}

	static List<String> labels(Table table) {
		return Arrays.stream(table.getItems()).map(item -> ((ProviderStore) item.getData()).getLabel()).toList();
	}

	static List<String> labels(WindowTestApp app, String provider) {
		return app.model.getRepoCatalog().findProviders(provider).stream().map(ProviderStore::getLabel).toList();
	}

	/** The Hosting Providers page with that account selected. */
	static Composite accountsPage(Shell preferences, String label) {
		Table table = find(preferences, Table.class, t -> t.getColumnCount() == 2 && t.getColumn(1).getText().equals("Account")).getFirst();
		table.select(labels(table).indexOf(label));
		table.notifyListeners(SWT.Selection, new Event());
		return table.getParent().getParent();
	}

	static List<String> rows(Table table) {
		return Arrays.stream(table.getItems()).map(item -> String.valueOf(item.getData())).toList();
	}

	static Shell preferences(WindowTestApp app, Path repo) throws Exception {
		WorkTreeFrame frame = (WorkTreeFrame) app.open(repo);
		frame.actionBindings.getMainRegistry().findAction(ActionIds.preferences).run();
		return shell(app, "Preferences");
	}

	/** The Add button's menu, filled as its click fills it, and that provider's entry chosen. */
	static Shell addDialog(WindowTestApp app, Shell preferences, String provider) {
		Menu menu = new Menu(preferences, SWT.POP_UP);
		for (Button button : find(preferences, Button.class, b -> b.getData("norterex.action") instanceof MenuButtonAction)) {
			((MenuButtonAction) button.getData("norterex.action")).owner.popupFiller.fillMenu(menu, null);
		}
		Arrays.stream(menu.getItems()).filter(item -> item.getText().replace("&", "").equals(provider)).findFirst().orElseThrow()
			.notifyListeners(SWT.Selection, new Event());
		return shell(app, "Add Hosting Provider");
	}

	/** A password store without master password, as its first use sets it up when the user declines one. */
	static void plainPasswordStore(WindowTestApp app) {
		app.model.getPasswordStore().getStoreAsync(new PasswordService() {
			public void startCheck(PasswordStoreFile store, StreamingCallback callback) { callback.accept(""); }
			public void startStore(PasswordStoreFile store, StreamingCallback callback) { callback.accept(""); }
			public void showMessage(String title, String text, String value, String details) {}
		}, store -> {});
	}

	/** The visible shell of that title, once it shows. */
	static Shell shell(WindowTestApp app, String title) {
		Shell[] found = new Shell[1];
		app.pumpUntil(() -> {
			dismissNotice(app);
			found[0] = Arrays.stream(app.display.getShells()).filter(shell -> !shell.isDisposed() && shell.isVisible() && shell.getText().startsWith(title))
				.findFirst().orElse(null);
			return found[0] != null;
		}, 30_000);
		return found[0];
	}

	static <T extends Control> List<T> find(Composite parent, Class<T> type, Predicate<T> filter) {
		List<T> found = new ArrayList<>();
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child) && filter.test(type.cast(child))) {
				found.add(type.cast(child));
			}
			if (child instanceof Composite composite) {
				found.addAll(find(composite, type, filter));
			}
		}
		return found;
	}

	/** Answers the notice that the password store has no master password, wherever it shows. */
	static void dismissNotice(WindowTestApp app) {
		for (Shell shell : app.display.getShells()) {
			if (!shell.isDisposed() && shell.isVisible() && shell.getText().startsWith("Password Store")) {
				find(shell, Button.class, b -> b.getText().replace("&", "").equals("OK")).getFirst().notifyListeners(SWT.Selection, new Event());
			}
		}
	}

	/** Clicks the shell's button of that text once it is enabled. */
	static void press(WindowTestApp app, Composite shell, String text) {
		Predicate<Button> named = b -> b.getText().replace("&", "").replace("...", "").equals(text);
		app.pumpUntil(() -> {
			dismissNotice(app);
			return !find(shell, Button.class, named.and(Button::isEnabled)).isEmpty();
		}, 10_000);
		find(shell, Button.class, named.and(Button::isEnabled)).getFirst().notifyListeners(SWT.Selection, new Event());
	}
}

