package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubs.azure.AzureDevOpsStub;

/**
 * The pull-request refresh of the Azure DevOps provider against the Azure DevOps Server stand-in
 * on localhost, reached as an on-premise account with a personal access token.
 */
class AzurePullRequestRefreshTest {

	private static final String MAIN = "1111111111111111111111111111111111111111";
	private static final String FEATURE = "2222222222222222222222222222222222222222";

	private AzureDevOpsStub server;
	private AzureDevOpsStub.Repository repository;
	private ClientAccount account;
	private PullRequestService service;

	@BeforeEach
	void connect() throws Exception {
		server = AzureDevOpsStub.start(0);
		server.addUser("Octo", "azure-pat");
		repository = server.addRepository("Demo", "demo", null);
		server.setBranch(repository, "main", MAIN);
		server.setBranch(repository, "feature", FEATURE);

		account = new ClientAccount(new Object(), UUID.randomUUID(), "azure.onPremise", TokenStore.NONE);
		account.setRootUrl(ResourceUri.parse(server.getBaseUrl()));
		account.setManualAccessToken("azure-pat");

		// as AzureDevOpsTask.createSession, below the licence check of AzureDevOpsConfig.createSiteLocation
		ProviderEndpoint location = ProviderEndpoint.of(account.getRootUrl(), null, null, null, UrlScheme.HTTPS);
		DefaultUrlOpener opener = new DefaultUrlOpener(new ProxySettings(SettingsSection.create(), ProxySyncFactory.create()), (ShellScope) null);
		AzureContext context = AzureDevOpsApi.createConnection(account, FingerprintStore.DEFAULT, opener, null, null);
		RepoRef repo = new RepoRef(new CaseInsensitiveKey(""), "Demo", "demo");
		AzureDevOpsApi api = new AzureDevOpsApi(repo.getOwner2(), location, context, repo.getLoginName(), opener, FingerprintStore.DEFAULT, null, null);
		service = new PullRequestService(repo, api, account);
	}

	@AfterEach
	void stop() {
		server.close();
	}

	@Test
	void refreshListsCreatedPullRequestWithItsComments() throws Exception {
		service.createPullRequest(service.getRepository(), CommitRef3.branchRef("main"), CommitRef3.branchRef("feature"), "Add feature", "Body");

		SearchResult result = AzurePullRequestRefresh.readPullRequests(service, null);
		assertEquals(1, result.getItems().size());
		AzurePullRequest listed = (AzurePullRequest) result.getItems().getFirst();
		CommitInfo pr = (CommitInfo) listed.getEdge();
		assertEquals("Add feature", pr.getLabel());
		assertEquals("Body", pr.getDescription());
		assertEquals(Direction.inout, listed.getDirection());

		service.addThreadComment("Looks good", null, null, pr);
		CacheKey<List<AbstractRevision>, List<AbstractRevision>, Boolean> threads = service.fetchThreads(pr, Sha1Digest.fromString(FEATURE), 10);
		assertEquals(1, threads.first.size());
		assertEquals("Looks good", threads.first.getFirst().getTitle2());
	}

	@Test
	void threadsKeepTheirRepliesAnchorsAndEdits() throws Exception {
		CommitInfo pr = createAndList();
		CommentAnchor anchor = CommentAnchor.of(FsPath.fromPath("src/A.java"), 9, false);
		service.addThreadComment("General", null, null, pr);
		service.addThreadComment("Inline", anchor, 1, pr);
		CacheKey<List<AbstractRevision>, List<AbstractRevision>, Boolean> posted = service.fetchThreads(pr, Sha1Digest.fromString(FEATURE), 10);
		AbstractRevision general = posted.first.getFirst();
		service.replyToComment(general, "Reply");
		service.updateComment(general, "Edited");

		CacheKey<List<AbstractRevision>, List<AbstractRevision>, Boolean> read = service.fetchThreads(pr, Sha1Digest.fromString(FEATURE), 10);
		assertEquals(List.of("Edited", "Reply"), read.first.stream().map(AbstractRevision::getTitle2).toList());
		assertEquals("Edited", read.first.get(1).getParent().getTitle2());
		assertEquals(anchor, ((ExtendedRevision) read.second.getFirst()).getAnchor());

		service.deleteComment(read.first.get(1));
		CacheKey<List<AbstractRevision>, List<AbstractRevision>, Boolean> left = service.fetchThreads(pr, Sha1Digest.fromString(FEATURE), 10);
		assertEquals(List.of("Edited"), left.first.stream().map(AbstractRevision::getTitle2).toList());
	}

	@Test
	void pullRequestFromForkIsIncomingFromTheFork() throws Exception {
		AzureDevOpsStub.Repository fork = server.addRepository("Demo", "fork", repository);
		server.setBranch(fork, "fix", "3333333333333333333333333333333333333333");
		RepoRef forkRef = new RepoRef(new CaseInsensitiveKey(""), "Demo", "fork");
		service.forRepository(forkRef).createPullRequest(service.getRepository(), CommitRef3.branchRef("main"), CommitRef3.branchRef("fix"), "Fix", null);

		// the fork is named by its id in the pull request and looked up across the collection
		AzurePullRequest listed = (AzurePullRequest) AzurePullRequestRefresh.readPullRequests(service, null).getItems().getFirst();
		assertEquals(Direction.in, listed.getDirection());
		assertEquals(forkRef, ((CommitInfo) listed.getEdge()).getRepository().getRepositoryId());
	}

	@Test
	void abandonedPullRequestDropsOutOfTheRefresh() throws Exception {
		CommitInfo pr = createAndList();

		service.abandonPullRequest(pr, "Not now");

		assertTrue(AzurePullRequestRefresh.readPullRequests(service, null).getItems().isEmpty());
	}

	@Test
	void listingReadsPagesUntilOneIsNotFull() throws Exception {
		for (int i = 0; i < 51; i++) {
			server.setBranch(repository, "topic" + i, String.format("%040x", i + 16));
			service.createPullRequest(service.getRepository(), CommitRef3.branchRef("main"), CommitRef3.branchRef("topic" + i), "Topic " + i, null);
		}

		SearchResult result = AzurePullRequestRefresh.readPullRequests(service, null);
		assertEquals(51, result.getItems().size());
		assertEquals(false, result.getFlag());
	}

	@Test
	void serverRejectionsReachTheCaller() throws Exception {
		service.createPullRequest(service.getRepository(), CommitRef3.branchRef("main"), CommitRef3.branchRef("feature"), "One", null);
		JsonIoException duplicate = assertThrows(JsonIoException.class, () -> service.createPullRequest(service.getRepository(),
				CommitRef3.branchRef("main"), CommitRef3.branchRef("feature"), "Two", null));
		assertEquals(409, duplicate.getCode());
		assertTrue(duplicate.getMessage().contains("already exists"), duplicate.getMessage());

		JsonIoException missing = assertThrows(JsonIoException.class,
				() -> service.forRepository(new RepoRef(new CaseInsensitiveKey(""), "Demo", "missing")).fetchRepositoryInfo());
		assertEquals(404, missing.getCode());

		ClientAccount revoked = new ClientAccount(new Object(), UUID.randomUUID(), "azure.onPremise", TokenStore.NONE);
		revoked.setManualAccessToken("revoked-pat");
		DefaultUrlOpener opener = new DefaultUrlOpener(new ProxySettings(SettingsSection.create(), ProxySyncFactory.create()), (ShellScope) null);
		AzureDevOpsApi api = new AzureDevOpsApi(new CaseInsensitiveKey(""), ProviderEndpoint.of(account.getRootUrl(), null, null, null, UrlScheme.HTTPS),
				AzureDevOpsApi.createConnection(revoked, FingerprintStore.DEFAULT, opener, null, null), "Demo", opener, FingerprintStore.DEFAULT, null, null);
		JsonIoException unauthorized = assertThrows(JsonIoException.class, () -> new PullRequestService(service.getRepository(), api, revoked).fetchRepositoryInfo());
		assertEquals(401, unauthorized.getCode());
	}

	private CommitInfo createAndList() throws Exception {
		service.createPullRequest(service.getRepository(), CommitRef3.branchRef("main"), CommitRef3.branchRef("feature"), "Add feature", null);
		return (CommitInfo) ((AzurePullRequest) AzurePullRequestRefresh.readPullRequests(service, null).getItems().getFirst()).getEdge();
	}

	@Test
	void onPremiseServerNeedsCommercialLicence() {
		GitException refused = assertThrows(GitException.class, () -> AzureDevOpsConfig.createSiteLocation(account, () -> LicenseType.nonCommercial));
		assertTrue(refused.getMessage().contains("does not support self-managed Azure DevOps"), refused.getMessage());
	}

	@Test
	void visualStudioDefaultCollectionTakesTheRepositoryAsProject(@TempDir Path dir) throws Exception {
		Path repo = GitOpsFixture.repo(dir, "w");
		GitOpsFixture.git(repo, "remote", "add", "origin", "https://org.visualstudio.com/DefaultCollection/_git/demo");
		ClientAccount cloud = new ClientAccount(new Object(), UUID.randomUUID(), "azure.com", TokenStore.NONE);
		AzureDevOpsConfig config = AzureDevOpsConfig.findConfigs(RemoteConfig.load(repo, ConfigContext.of(dir.resolve("home").toString(), null)), Set.of(cloud), false);
		RepoRef ref = (RepoRef) RepositoryMatches.repositoryIds(config).getFirst();
		assertEquals("demo", ref.getLoginName());
	}
}
