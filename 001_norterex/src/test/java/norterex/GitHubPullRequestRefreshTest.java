package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import stubs.github.GitHubStub;

/**
 * The pull-request refresh of the GitHub provider against the GitHub stand-in on localhost, reached
 * as a GitHub Enterprise host.
 */
class GitHubPullRequestRefreshTest {

	private static final String MAIN = "1111111111111111111111111111111111111111";
	private static final String FEATURE = "2222222222222222222222222222222222222222";

	private GitHubStub server;
	private PullRequestClient client;

	@BeforeEach
	void connect() throws Exception {
		server = GitHubStub.start(0);
		server.addUser("octo", "ghp_stubtoken");
		GitHubStub.Repository repository = server.addRepository("octo", "demo", "main", null);
		server.setBranch(repository, "main", MAIN);
		server.setBranch(repository, "feature", FEATURE);

		GitHubOAuthConfig config = GitHubOAuthConfig.createEnterprise(ResourceUri.parse(server.getBaseUrl()), null, null, null,
				UrlScheme.HTTPS);
		// the usage statistics serve only the REST client, which the pull-request calls do not use
		GitHubApiClient connection = new GitHubApiClient(config, "ghp_stubtoken", null,
				new ProxySettings(SettingsSection.create(), ProxySyncFactory.create()), FingerprintStore.DEFAULT, null, null);
		client = new PullRequestClient(new GitHubRepository("octo", "demo"), connection);
	}

	@AfterEach
	void stop() {
		server.close();
	}

	@Test
	void refreshListsCreatedPullRequestWithItsComments() throws Exception {
		GitHubPullRequest created = client.createPullRequest(client.getRepository(), "Add feature", "feature", "main", "Body", false);

		PullRequestCache cache = new PullRequestCache();
		SearchResult incoming = GitHubRefreshTask.fetchIncomingPullRequests(client, cache);
		assertEquals(1, incoming.getItems().size());
		GitHubPullRequestReference reference = (GitHubPullRequestReference) incoming.getItems().getFirst();
		GitHubPullRequest listed = (GitHubPullRequest) reference.getEdge();
		assertEquals(created.getTitle(), listed.getTitle());
		assertEquals("Add feature", listed.getLabel());
		assertEquals(Direction.inout, reference.getDirection());

		client.addReview(listed, "Looks good");
		Sha1Digest head = Sha1Digest.fromString(FEATURE);
		List<ActivityItem> comments = cache.fetchPullRequestsFor(Set.of(listed), item -> head, null, client);
		assertEquals(1, comments.size());
		assertEquals(listed, comments.getFirst().getDetails());
	}

	@Test
	void deletedCommentDropsOutOfTheRefreshedComments() throws Exception {
		GitHubPullRequest created = client.createPullRequest(client.getRepository(), "Add feature", "feature", "main", null, false);
		ActivityItem comment = client.addReview(created, "Looks good");
		PullRequestCache cache = new PullRequestCache();
		Sha1Digest head = Sha1Digest.fromString(FEATURE);
		assertEquals(1, cache.fetchPullRequestsFor(Set.of(created), item -> head, null, client).size());

		new GitHubCommentDeleter(null, null, null, comment).postComment(null, client, cache, null, null, null, null, null, null, null);

		assertEquals(List.of(), cache.fetchPullRequestsFor(Set.of(created), item -> head, null, client));
	}

	@Test
	void listingShowsPullRequestsInvolvingTheViewer() throws Exception {
		client.createPullRequest(client.getRepository(), "Add feature", "feature", "main", null, true);
		PullRequestCache cache = new PullRequestCache();

		// as CommitView.fetchState: refresh, then list what the cache holds
		cache.updatePullRequests(true, false, null, client);

		CommitDetails details = cache.getCache();
		assertEquals("octo", details.author.getName());
		assertEquals(new GitHubRepository("octo", "demo"), details.repositoryInfo.getGitHubRepository());
		List<GitHubPullRequest> listed = PullRequestCache.listPullRequests(details);
		assertEquals(1, listed.size());
		assertTrue(listed.getFirst().isDraft());
	}

	@Test
	void forkDropsItsClosedPullRequestToTheUpstream() throws Exception {
		server.addOrganization("team");
		GitHubStub.Repository upstream = server.addRepository("team", "tool", "main", null);
		server.setBranch(upstream, "main", MAIN);
		GitHubStub.Repository fork = server.addRepository("octo", "tool", "main", upstream);
		server.setBranch(fork, "main", MAIN);
		server.setBranch(fork, "feature", FEATURE);
		PullRequestClient forkClient = client.withRepository(new GitHubRepository("octo", "tool"));
		GitHubPullRequest created = forkClient.createPullRequest(new GitHubRepository("team", "tool"), "Fork feature", "feature", "main", null, false);
		PullRequestCache cache = new PullRequestCache();

		// as CommitView.fetchState on the fork: its pull request lives in the upstream
		cache.updatePullRequests(true, false, null, forkClient);
		assertEquals(List.of("Fork feature"), PullRequestCache.listPullRequests(cache.getCache()).stream().map(GitHubPullRequest::getLabel).toList());

		forkClient.reloadPullRequest(created);
		cache.updatePullRequests(true, false, null, forkClient);
		assertEquals(List.of(), PullRequestCache.listPullRequests(cache.getCache()));
	}

	@Test
	void closedPullRequestDropsOutOfTheRefresh() throws Exception {
		GitHubPullRequest created = client.createPullRequest(client.getRepository(), "Add feature", "feature", "main", null, false);
		PullRequestCache cache = new PullRequestCache();
		assertEquals(1, GitHubRefreshTask.fetchIncomingPullRequests(client, cache).getItems().size());

		// reloadPullRequest is the member that sends the close mutation (CommitView.push, the close operation)
		client.reloadPullRequest(created);

		assertTrue(GitHubRefreshTask.fetchIncomingPullRequests(client, cache).getItems().isEmpty());
	}

	@Test
	void serverRejectionsReachTheCaller() {
		IOException duplicate = assertThrows(IOException.class, () -> {
			client.createPullRequest(client.getRepository(), "One", "feature", "main", null, false);
			client.createPullRequest(client.getRepository(), "Two", "feature", "main", null, false);
		});
		assertTrue(duplicate.getMessage().contains("already exists"), duplicate.getMessage());

		PullRequestClient missing = client.withRepository(new GitHubRepository("octo", "missing"));
		assertThrows(IOException.class, missing::fetchRepositoryDetails);
	}

	@Test
	void enterpriseHostNeedsCommercialLicence() {
		GitHubAccountData account = new GitHubAccountData(new Object(), UUID.randomUUID(), "github.enterprise", TokenStore.NONE);
		account.setRootUrl(ResourceUri.parse(server.getBaseUrl()));

		GitException refused = assertThrows(GitException.class,
				() -> GitHubConfiguration.createProvider(account, () -> LicenseType.nonCommercial));
		assertTrue(refused.getMessage().contains("does not support GitHub Enterprise"), refused.getMessage());
		assertTrue(server.getRequests().isEmpty());
	}
}
