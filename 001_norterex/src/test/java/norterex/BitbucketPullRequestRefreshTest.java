package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import stubs.bitbucket.BitbucketStub;

/**
 * The pull-request refresh of the Bitbucket (Cloud) provider against the Bitbucket stand-in on
 * localhost, which the "bitbucket.url" system property names.
 */
class BitbucketPullRequestRefreshTest {

	private static final String MAIN = "1111111111111111111111111111111111111111";
	private static final String FEATURE = "2222222222222222222222222222222222222222";

	private BitbucketStub server;
	private BitbucketStub.Repository repository;
	private BitbucketAccountEntry account;
	private BitbucketPullRequests api;

	@BeforeEach
	void connect() throws Exception {
		server = BitbucketStub.start(0);
		server.addUser("octo", "bb-refresh-token");
		repository = server.addRepository("octo/demo", null, "main");
		server.setBranch(repository, "main", MAIN);
		server.setBranch(repository, "feature", FEATURE);
		System.setProperty(SystemProperties.prefixKey("bitbucket.url"), server.getBaseUrl());

		// as BitbucketOperation.prepareOperation: the session trades the account's refresh token for an access token
		account = new BitbucketAccountEntry(new Object(), UUID.randomUUID(), TokenStore.NONE);
		account.setAccount("octo");
		account.setRefreshToken("bb-refresh-token");
		UrlOpener opener = new DefaultUrlOpener(new ProxySettings(SettingsSection.create(), ProxySyncFactory.create()), (ShellScope) null);
		BitbucketSession session = BitbucketClient.createSession(account, FingerprintStore.DEFAULT, opener, null, null);
		BitbucketClient client = new BitbucketClient(BitbucketConfig.createRemote(account), session, opener, FingerprintStore.DEFAULT, null, null);
		api = new BitbucketPullRequests(new BitbucketRepositoryId("octo", "demo"), client, account);
	}

	@AfterEach
	void stop() {
		account.clearCachedToken();
		System.clearProperty(SystemProperties.prefixKey("bitbucket.url"));
		server.close();
	}

	@Test
	void refreshListsCreatedPullRequestWithItsComments() throws Exception {
		api.createPullRequest(api.getRepo(), CommitRef3.branchRef("main"), CommitRef3.branchRef("feature"), "Add feature", "Body", List.of());

		CloneUrls urls = api.fetchRepository().getCloneUrls();
		SearchResult result = BitbucketRefresh.readPullRequests(api, urls, null);
		assertEquals(1, result.getItems().size());
		RepositoryPullRequest listed = (RepositoryPullRequest) result.getItems().getFirst();
		RevisionDetails pr = (RevisionDetails) listed.getEdge();
		assertEquals("Add feature", pr.getLabel());
		assertEquals("Body", pr.getDescription());
		assertEquals(Direction.inout, listed.getDirection());

		api.postInlineComment("Looks good", null, pr);
		CacheKey<List<BranchRevision>, List<CommentItem>, Boolean> comments = api.loadComments(pr, Sha1Digest.fromString(FEATURE), 10);
		assertEquals(1, comments.first.size());
		assertEquals("Looks good", comments.first.getFirst().getTitle2());
	}

	@Test
	void commentsKeepTheirRepliesAnchorsAndEdits() throws Exception {
		RevisionDetails pr = createAndList("feature");
		CommentAnchor anchor = CommentAnchor.of(FsPath.fromPath("src/A.java"), 9, false);
		api.postInlineComment("General", null, pr);
		api.postInlineComment("Inline", anchor, pr);
		CacheKey<List<BranchRevision>, List<CommentItem>, Boolean> posted = api.loadComments(pr, Sha1Digest.fromString(FEATURE), 10);
		api.replyToComment(posted.first.getFirst(), "Reply");
		api.replyToComment(posted.second.getFirst(), "Inline reply");
		api.updateComment(posted.first.getFirst(), "Edited");

		CacheKey<List<BranchRevision>, List<CommentItem>, Boolean> read = api.loadComments(pr, Sha1Digest.fromString(FEATURE), 10);
		assertEquals(List.of("Edited", "Reply"), read.first.stream().map(BranchRevision::getTitle2).toList());
		assertEquals("Edited", read.first.get(1).getParent().getTitle2());
		assertEquals(List.of(anchor, anchor), read.second.stream().map(CommentItem::getAnchor).toList());
		assertEquals("Inline", read.second.get(1).getParent().getTitle2());

		api.deleteComment(read.first.get(1));
		CacheKey<List<BranchRevision>, List<CommentItem>, Boolean> left = api.loadComments(pr, Sha1Digest.fromString(FEATURE), 10);
		assertEquals(List.of("Edited"), left.first.stream().map(BranchRevision::getTitle2).toList());
	}

	@Test
	void pullRequestFromForkIsIncomingAndItsCommitIsAskedFromTheFork() throws Exception {
		String fix = "3333333333333333333333333333333333333333";
		BitbucketStub.Repository fork = server.addRepository("bob/demo", repository, "main");
		server.setBranch(fork, "fix", fix);
		api.forRepository(new BitbucketRepositoryId("bob", "demo")).createPullRequest(api.getRepo(), CommitRef3.branchRef("main"),
				CommitRef3.branchRef("fix"), "Fix", null, List.of());

		RepositoryPullRequest listed = (RepositoryPullRequest) BitbucketRefresh.readPullRequests(api, api.fetchRepository().getCloneUrls(), null)
				.getItems().getFirst();
		assertEquals(Direction.in, listed.getDirection());
		HostedRepositoryLocation source = ((RevisionDetails) listed.getEdge()).getRepository();
		assertEquals(new BitbucketRepositoryId("bob", "demo"), source.getRepositoryId());
		assertEquals(Sha1Digest.fromString(fix), source.getOptions().loadCredentials());
	}

	@Test
	void declinedPullRequestDropsOutOfTheRefresh() throws Exception {
		RevisionDetails pr = createAndList("feature");

		api.declinePullRequest(pr, "Not now");

		assertTrue(BitbucketRefresh.readPullRequests(api, api.fetchRepository().getCloneUrls(), null).getItems().isEmpty());
	}

	@Test
	void listingFollowsTheNextPages() throws Exception {
		for (int i = 0; i < 11; i++) {
			server.setBranch(repository, "topic" + i, String.format("%040x", i + 16));
			api.createPullRequest(api.getRepo(), CommitRef3.branchRef("main"), CommitRef3.branchRef("topic" + i), "Topic " + i, null, List.of());
		}

		SearchResult result = BitbucketRefresh.readPullRequests(api, api.fetchRepository().getCloneUrls(), null);
		assertEquals(11, result.getItems().size());
		assertEquals(false, result.getFlag());
	}

	@Test
	void serverRejectionsReachTheCaller() {
		IOException noBranch = assertThrows(IOException.class, () -> api.createPullRequest(api.getRepo(), CommitRef3.branchRef("main"),
				CommitRef3.branchRef("missing"), "Add feature", null, List.of()));
		assertTrue(noBranch.getMessage().contains("400"), noBranch.getMessage());
		assertTrue(server.getPullRequests().isEmpty());

		assertThrows(IOException.class, () -> api.forRepository(new BitbucketRepositoryId("octo", "missing")).fetchRepository());

		BitbucketAccountEntry revoked = new BitbucketAccountEntry(new Object(), UUID.randomUUID(), TokenStore.NONE);
		revoked.setAccount("revoked");
		revoked.setRefreshToken("revoked-token");
		assertThrows(IOException.class, () -> BitbucketClient.createSession(revoked, FingerprintStore.DEFAULT,
				new DefaultUrlOpener(new ProxySettings(SettingsSection.create(), ProxySyncFactory.create()), (ShellScope) null), null, null));
	}

	private RevisionDetails createAndList(String branch) throws IOException {
		api.createPullRequest(api.getRepo(), CommitRef3.branchRef("main"), CommitRef3.branchRef(branch), "Add " + branch, null, List.of());
		SearchResult result = BitbucketRefresh.readPullRequests(api, api.fetchRepository().getCloneUrls(), null);
		return (RevisionDetails) ((RepositoryPullRequest) result.getItems().getFirst()).getEdge();
	}

	@Test
	void bitbucketServerNeedsCommercialLicence() {
		StashSettings settings = new StashSettings(new Object(), UUID.randomUUID(), TokenStore.NONE);
		settings.setRootUrl(ResourceUri.parse(server.getBaseUrl()));

		GitException refused = assertThrows(GitException.class, () -> SiteConfigurations.createConfiguration(settings, () -> LicenseType.hobby));
		assertTrue(refused.getMessage().contains("does not support Bitbucket Server"), refused.getMessage());
	}
}
