package norterex;

import static norterex.GitOpsFixture.commit;
import static norterex.GitOpsFixture.git;
import static norterex.GitOpsFixture.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jobs against a local bare "remote": push (PushTask), fetch and pull (PullOperation) and fetching
 * selected branches (FetchBranchesTask).
 */
class GitOpsRemoteTest {
	@TempDir
	Path dir;

	private final GitOpsFixture fx = new GitOpsFixture();
	private Path bare;
	private Path work;
	private Path clone;

	@BeforeEach
	void remoteWithTwoClones() throws Exception {
		bare = dir.resolve("remote.git");
		git(dir, "init", "-q", "--bare", "-b", "main", bare.toString());
		work = GitOpsFixture.repo(dir, "work");
		git(work, "remote", "add", "origin", bare.toString());
		git(work, "push", "-q", "-u", "origin", "main");
		git(dir, "clone", "-q", bare.toString(), "clone");
		clone = dir.resolve("clone");
		git(clone, "config", "user.name", "T");
		git(clone, "config", "user.email", "t@e");
	}

	@Test
	void pushThenFetchThenPull() throws Exception {
		write(work, "a.txt", "second\n");
		commit(work, "second");
		String second = git(work, "rev-parse", "HEAD");
		String first = git(clone, "rev-parse", "HEAD");

		fx.run(push(work));
		assertEquals(second, git(bare, "rev-parse", "main"));

		GitOpsFixture.Output fetch = fx.run(new PullOperation(new FilePath(clone), null, false, false, null, fx.executors, GitOpsFixture.SCOPE));
		assertEquals(second, git(clone, "rev-parse", "origin/main"));
		assertEquals(first, git(clone, "rev-parse", "main"));
		assertTrue(((NamedEdtTask) fetch.result).getName().startsWith("Fetched "), fetch.toString());

		GitOpsFixture.Output pull = fx.run(new PullOperation(new FilePath(clone), origin(clone), true, false, fx.host, fx.executors, GitOpsFixture.SCOPE));
		assertEquals(second, git(clone, "rev-parse", "main"));
		assertEquals("Pulled 1 branch", ((NamedEdtTask) pull.result).getName());
	}

	@Test
	void fetchSelectedBranch() throws Exception {
		git(work, "push", "-q", "origin", "main:feature");
		RepositoryInfo info;
		Remote origin = origin(clone);
		try (RepositoryClient client = fx.createClientEnvironment(new FilePath(clone))) {
			info = RepositoryInfo.openWithDefaults(clone, client.openRepository(), GitOpsFixture.GIT);
		}

		GitOpsFixture.Output out = fx.run(new FetchBranchesTask(List.of(CommitRef3.branchRef("feature")), info, new RemoteRefs(origin, Set.of())));

		// the refspec goes to git whole, source and destination
		assertTrue(out.commands.getLast().endsWith("origin +refs/heads/feature:refs/remotes/origin/feature"), out.toString());
		assertEquals(git(bare, "rev-parse", "feature"), git(clone, "rev-parse", "origin/feature"));
	}

	@Test
	void pushNewBranchAndTrackIt() throws Exception {
		git(work, "checkout", "-q", "-b", "topic");
		write(work, "t.txt", "t\n");
		commit(work, "topic");
		PushRefMapBuilder refs = new PushRefMapBuilder();
		try (RepositoryClient client = fx.createClientEnvironment(new FilePath(work))) {
			RepositoryInfo info = RepositoryInfo.openWithDefaults(work, client.openRepository(), GitOpsFixture.GIT);
			PushDispatcher.pushRef(CommitRef3.branchRef("topic"), info.getGitRepo(), refs);
		}
		PushRequests requests = new PushRequests(null);
		requests.addRequest(new PushOptions(new FilePath(work), origin(work), refs.build(true), PushMode.off, false));

		fx.run(new PushTask(requests, GitOpsFixture.SCOPE));

		assertEquals(git(work, "rev-parse", "topic"), git(bare, "rev-parse", "topic"));
		assertEquals("origin/topic", git(work, "rev-parse", "--abbrev-ref", "topic@{upstream}"));
	}

	@Test
	void pushRejectedAsNonFastForward() throws Exception {
		write(work, "a.txt", "from work\n");
		commit(work, "work");
		git(work, "push", "-q", "origin", "main");
		write(clone, "c.txt", "from clone\n");
		commit(clone, "clone");

		GitException e = assertThrows(GitException.class, () -> fx.run(push(clone)));

		assertEquals("Not all refs have been pushed.", e.getMessage());
		assertEquals(git(work, "rev-parse", "HEAD"), git(bare, "rev-parse", "main"));
	}

	@Test
	void pullRefusesLocalChanges() throws Exception {
		write(work, "a.txt", "second\n");
		commit(work, "second");
		git(work, "push", "-q", "origin", "main");
		write(clone, "a.txt", "local edit\n");
		String head = git(clone, "rev-parse", "HEAD");

		assertThrows(LocalChangesException.class, () -> fx.run(new PullOperation(new FilePath(clone), origin(clone), true, false, fx.host, fx.executors, GitOpsFixture.SCOPE)));
		assertEquals(head, git(clone, "rev-parse", "HEAD"));
	}

	@Test
	void originReadFromACrLfConfigWithABareKeyAndACommentEndingInABackslash() throws Exception {
		Path config = clone.resolve(".git/config");
		String text = Files.readString(config).replace("[core]\n", "[core]\n\tlogallrefupdates\n")
				.replace("[remote \"origin\"]", "# set up by hand \\\n[remote \"origin\"]");
		Files.writeString(config, text.replace("\n", "\r\n"));
		assertEquals(git(clone, "config", "remote.origin.url"), Remote.getEffectiveUrl(origin(clone)));
	}

	/** Pushes main the way the push dialog asks for a branch with an upstream. */
	private PushTask push(Path repo) throws Exception {
		PushRefMapBuilder refs = new PushRefMapBuilder();
		refs.addUnresolved(CommitRef3.branchRef("main"));
		PushRequests requests = new PushRequests(null);
		requests.addRequest(new PushOptions(new FilePath(repo), origin(repo), refs.build(false), PushMode.off, false));
		return new PushTask(requests, GitOpsFixture.SCOPE);
	}

	private Remote origin(Path repo) throws Exception {
		try (RepositoryClient client = fx.createClientEnvironment(new FilePath(repo))) {
			return RemoteConfig.load(client.openRepository()).getOriginRemote();
		}
	}
}
