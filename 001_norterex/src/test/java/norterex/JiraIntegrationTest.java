package norterex;

import static norterex.GitOpsFixture.git;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubs.jira.JiraStub;

/**
 * The JIRA integration against the JIRA stand-in on localhost, found through the repository's
 * bugtraq URL: the issue queries of the commit message selection, the issues a push finds in its
 * commits, and the transition that resolves one.
 */
class JiraIntegrationTest {

	@TempDir
	Path dir;
	private final GitOpsFixture fx = new GitOpsFixture();
	private JiraStub server;
	private JiraStub.Project demo;
	private JiraStub.Version next;
	private AppModel model;
	private SettingsHolder context;
	private BugtraqUrlParser bugtraq;

	@BeforeAll
	static void identity() {
		SettingsPersistenceTest.identity();
	}

	@BeforeEach
	void start() throws Exception {
		server = JiraStub.start(0);
		server.addUser("alice", "secret");
		demo = server.addProject("DEMO");
		server.addVersion(demo, "1.0", true, false);
		next = server.addVersion(demo, "1.1", false, false);
		server.addIssue(demo, "Crash on start", "It crashes.", "1", "alice", "In Progress", next);
		server.addIssue(demo, "Slow log", null, "3", "bob", "Open", next);
		server.addIssue(demo, "Old report", null, "1", "alice", "Closed");
		server.addIssue(demo, "Tidy menus", null, "4", "alice", "Open");

		model = SettingsPersistenceTest.start(SettingsPersistenceTest.paths(dir));
		context = new SettingsHolder() {
			public KeyValueStore getStore() { return model.getHookOutput(); }
			public StringValue getJqlProperty() { return model.getDevOpsInfo(); }
			public EditorPair getDialogLayouts() { return null; }
			public CredentialStore getCredentialStore() { return model.getDevOpsConfig(); }
			public HasLicenseType getLicenseType() { return model.getLicense(); }
			public ProxySettings getProxySettings() { return model.getSettings().getProxySettings(); }
			public Executor getExecutor() { return Runnable::run; }
		};
		bugtraq = (BugtraqUrlParser) BugtraqUrlParser.parseBugtraqUrl(server.getBaseUrl() + "browse/DEMO-%BUGID%", null).first;
	}

	@AfterEach
	void stop() {
		server.close();
	}

	/** As the credentials dialog stores a login for the JIRA server, in a password store without master password. */
	private void login(String user, String password) {
		TokenStore[] tokens = new TokenStore[1];
		model.getPasswordStore().getStoreAsync(new PasswordService() {
			public void startCheck(PasswordStoreFile store, StreamingCallback callback) { callback.accept(""); }
			public void startStore(PasswordStoreFile store, StreamingCallback callback) { callback.accept(""); }
			public void showMessage(String title, String text, String value, String details) {}
		}, store -> tokens[0] = (TokenStore) store);
		ServerCredentials credentials = ServerCredentials.create(server.getBaseUrl(), model.getPasswordStore());
		credentials.setUsername(user);
		credentials.setCachedPassword(password);
		credentials.storePassword("jira", tokens[0]);
		model.getDevOpsConfig().addPassword(credentials);
	}

	private JiraClient client() {
		DevOpsHost host = JiraIssueManager.createConnection(bugtraq.getBaseUrl(), context.getCredentialStore(), null);
		assertTrue(host.isCertificateAvailable());
		return new JiraClient(host, new DefaultUrlOpener(context.getProxySettings(), (ShellScope) null));
	}

	/** As JiraIssueLoader.run: every line of the JQL setting, for the bugtraq's projects. */
	private List<JiraIssue> loadIssues(JiraClient client) throws Exception {
		List<JiraIssue> issues = new ArrayList<>();
		Map priorities = JiraClient.buildPriorityMap(client.getUnreleasedVersions("DEMO", true));
		for (Object query : StringUtils.splitLines(JiraCommitMessageSelect.resolveQuery(context.getJqlProperty()), false)) {
			client.searchIssues(((String) query).replace("${projects}", "'DEMO'").replace(" ", "+").replace("\"", "%22"), batch -> issues.addAll(batch),
					priorities);
		}
		return issues;
	}

	private static List<String> keys(List<JiraIssue> issues) {
		return issues.stream().map(JiraIssue::getKey).toList();
	}

	/** A clone whose main is pushed to origin, with the bugtraq settings for the stand-in. */
	private Path pushedClone() throws Exception {
		Path repo = GitOpsFixture.repo(dir, "w");
		git(dir, "init", "-q", "--bare", "-b", "main", "origin.git");
		git(repo, "remote", "add", "origin", dir.resolve("origin.git").toString());
		git(repo, "push", "-q", "-u", "origin", "main");
		git(repo, "config", "bugtraq.url", server.getBaseUrl() + "browse/DEMO-%BUGID%");
		git(repo, "config", "bugtraq.logIdRegex", "DEMO-(\\d+)");
		return repo;
	}

	/** As PushManager.startResolve before the push dialog: the resolver for the commits about to be pushed. */
	private IssueResolver resolverForPush(Path repo) {
		PushManager push = new PushManager(fx, context, Runnable::run, GitOpsFixture.SCOPE);
		push.startResolve(PushManager.toPushTargets(Set.of(new FilePath(repo))));
		assertTrue(push.busyFlag.isSignaled());
		return push.resolver;
	}

	@Test
	void issueBecomesCommitMessageAndIsResolvedOnPush() throws Exception {
		login("alice", "secret");
		JiraClient client = client();
		// in progress and assigned; unresolved with a coming version; assigned and unresolved
		List<JiraIssue> issues = loadIssues(client);
		assertEquals(List.of("DEMO-1", "DEMO-2", "DEMO-1", "DEMO-4"), keys(issues));
		assertEquals("1.1", ((JiraVersion) issues.getFirst().getLinks().getFirst()).getDescription());

		Path repo = pushedClone();
		GitOpsFixture.write(repo, "a.txt", "fixed\n");
		GitOpsFixture.commit(repo, JiraIssueManager.describeIssues(List.of(issues.getFirst())));

		IssueResolver resolver = resolverForPush(repo);
		assertNotNull(resolver);
		assertTrue(resolver.resolve(ProgressSink.NONE, null, "JIRA", "Push"));
		assertTrue(server.getRequests().contains("GET /rest/api/2/issue/DEMO-1?expand=transitions,operations"));

		// the transition dialog's choice: resolve, fixed in the coming version
		JiraIssue issue = client.getIssue("DEMO-1");
		Transition resolve = ((List<Transition>) issue.getComments()).stream().filter(t -> t.getStatus() == LifecycleAction.resolve).findFirst().orElseThrow();
		new JiraResolveTask(bugtraq, "DEMO-1", client.getUnreleasedVersions("DEMO", false), resolve).resolve(context, TextSink.NONE, GitOpsFixture.SCOPE);

		JiraStub.Issue resolved = server.getIssue("DEMO-1");
		assertEquals(List.of("Resolved", "Fixed", List.of(next)), List.of(resolved.status, resolved.resolution, resolved.fixVersions));
		assertEquals(List.of("DEMO-2", "DEMO-4"), keys(loadIssues(client)));
	}

	@Test
	void rejectedLoginUnknownVersionAndUnknownIssue() throws Exception {
		login("alice", "wrong");
		// the 401 marks the login to be asked again, with the error; without a window that is a cancel
		assertThrows(JsonCancelledException.class, () -> loadIssues(client()));
		assertEquals(1, server.getRequests().size());
		assertTrue(model.getDevOpsConfig().findPassword(server.getBaseUrl()).getToken().contains("401"));

		login("alice", "secret");
		// a fix version the server does not know fails before anything is posted
		IOException unknownVersion = assertThrows(IOException.class, () -> client().transitionIssue("DEMO-1", FixResolution.FIXED,
				List.of(new JiraVersion("DEMO", "99999", "9.9", 0)), new Transition("5", "Resolve Issue", LifecycleAction.resolve)));
		assertEquals("Could not find version with ids=[99999]", unknownVersion.getMessage());
		assertTrue(server.getRequests().stream().noneMatch(r -> r.startsWith("POST")));

		Path repo = pushedClone();
		GitOpsFixture.write(repo, "a.txt", "b\n");
		GitOpsFixture.commit(repo, "DEMO-99: no such issue");
		IssueResolver resolver = resolverForPush(repo);
		int before = server.getRequests().size();
		// the missing issue is dropped: nothing stays pending, its versions are never asked for,
		// and the next login prompt shows JIRA's answer
		assertTrue(resolver.resolve(ProgressSink.NONE, null, "JIRA", "Push"));
		List<String> requests = server.getRequests();
		assertEquals(List.of("GET /rest/api/2/issue/DEMO-99?expand=transitions,operations"), requests.subList(before, requests.size()));
		assertEquals("HTTP response code 404: Issue does not exist or you do not have permission to see it.",
				model.getDevOpsConfig().findPassword(server.getBaseUrl()).getToken());
	}
}
