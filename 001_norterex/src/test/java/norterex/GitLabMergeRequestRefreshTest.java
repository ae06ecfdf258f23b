package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import stubs.gitlab.GitLabStub;

/**
 * The merge-request refresh of the GitLab provider against the GitLab stand-in on localhost,
 * reached as a self-managed GitLab instance.
 */
class GitLabMergeRequestRefreshTest {

	private static final String MAIN = "1111111111111111111111111111111111111111";
	private static final String FEATURE = "2222222222222222222222222222222222222222";

	private GitLabStub server;
	private GitLabMergeRequestApi api;

	@BeforeEach
	void connect() throws Exception {
		server = GitLabStub.start(0);
		GitLabStub.User user = server.addUser("octo", "glpat-stubtoken");
		GitLabStub.Project project = server.addProject("octo/demo", user, "main", null);
		server.setBranch(project, "main", MAIN);
		server.setBranch(project, "feature", FEATURE);

		// as GitLabApiBuilder.build, with the account's manually entered token
		GitLabAccount account = new GitLabAccount(new Object(), UUID.randomUUID(), "gitlab.selfManaged", TokenStore.NONE);
		account.setUrl(ResourceUri.parse(server.getBaseUrl()));
		account.setAccountId("octo");
		GitLabConfig config = GitLabConfig.create(ResourceUri.parse(server.getBaseUrl()), null, null, null, UrlScheme.HTTPS);
		DefaultUrlOpener opener = new DefaultUrlOpener(new ProxySettings(SettingsSection.create(), ProxySyncFactory.create()), (ShellScope) null);
		RepositorySession session = new RepositorySession(new TokenSource("glpat-stubtoken", true), account);
		GitLabClient client = new GitLabClient(config, session, opener, FingerprintStore.DEFAULT, null, null);
		api = new GitLabNoteFactoryProvider(null, client, account, "octo").createNoteFactory(new GitLabProjectId(FsPath.fromPath("octo/demo")));
	}

	@AfterEach
	void stop() {
		server.close();
	}

	@Test
	void refreshListsCreatedMergeRequestWithItsDiscussion() throws Exception {
		api.createMergeRequest(api.getRepository(), "main", "feature", "Add feature", "Body", null);

		SearchResult result = GitLabRefresh.loadMergeRequests(api, null);
		assertEquals(1, result.getItems().size());
		MergeRequestSpec spec = (MergeRequestSpec) result.getItems().getFirst();
		BitBucketInlineComment mergeRequest = (BitBucketInlineComment) spec.getEdge();
		assertEquals("Add feature", mergeRequest.getLabel());
		assertEquals("Body", mergeRequest.getDescription());

		api.addComment(mergeRequest, "Looks good");
		List<AbstractPositionedComment> comments = api.listDiscussions(mergeRequest, Sha1Digest.fromString(MAIN), 10);
		assertEquals(1, comments.size());
	}

	@Test
	void closedMergeRequestDropsOutOfTheRefresh() throws Exception {
		api.createMergeRequest(api.getRepository(), "main", "feature", "Add feature", null, null);
		BitBucketInlineComment mergeRequest = (BitBucketInlineComment) ((MergeRequestSpec) GitLabRefresh.loadMergeRequests(api, null)
				.getItems().getFirst()).getEdge();

		api.closeMergeRequest(mergeRequest);

		assertTrue(GitLabRefresh.loadMergeRequests(api, null).getItems().isEmpty());
	}

	@Test
	void serverRejectionsReachTheCaller() {
		api.createMergeRequest(api.getRepository(), "main", "feature", "One", null, null);
		JsonIoException duplicate = assertThrows(JsonIoException.class,
				() -> api.createMergeRequest(api.getRepository(), "main", "feature", "Two", null, null));
		assertEquals(409, duplicate.getCode());

		JsonIoException missing = assertThrows(JsonIoException.class,
				() -> api.withRepository(new GitLabProjectId(FsPath.fromPath("octo/missing"))).fetchProject());
		assertEquals(404, missing.getCode());
	}

	@Test
	void selfManagedInstanceNeedsCommercialLicence() {
		GitLabAccount account = new GitLabAccount(new Object(), UUID.randomUUID(), "gitlab.selfManaged", TokenStore.NONE);
		account.setUrl(ResourceUri.parse(server.getBaseUrl()));

		GitException refused = assertThrows(GitException.class, () -> GitLabConfiguration.createClient(account, () -> LicenseType.hobby));
		assertTrue(refused.getMessage().contains("does not support self-managed GitLab"), refused.getMessage());
	}
}
