package norterex;

import static norterex.GitOpsFixture.commit;
import static norterex.GitOpsFixture.git;
import static norterex.GitOpsFixture.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Merge (MergeRefOperation) and rebase (RebaseOntoOperation) jobs; conflicts leave the repository in the
 * merging or rebasing state for the user to resolve instead of failing the job.
 */
class GitOpsMergeRebaseTest {
	@TempDir
	Path dir;

	private final GitOpsFixture fx = new GitOpsFixture();

	@Test
	void fastForwardMerge() throws Exception {
		Path repo = GitOpsFixture.repo(dir, "w");
		git(repo, "checkout", "-q", "-b", "side");
		write(repo, "s.txt", "s\n");
		commit(repo, "side");
		git(repo, "checkout", "-q", "main");

		fx.run(merge(repo));

		assertEquals(git(repo, "rev-parse", "side"), git(repo, "rev-parse", "main"));
	}

	@Test
	void mergeFixesLineEndingsPastAFileMissingFromTheWorkingTree() throws Exception {
		Path repo = GitOpsFixture.repo(dir, "w");
		write(repo, "b.txt", "b\n");
		commit(repo, "b");
		git(repo, "checkout", "-q", "-b", "side");
		write(repo, ".gitattributes", "*.txt eol=crlf\n");
		commit(repo, "attributes");
		git(repo, "checkout", "-q", "main");
		Files.delete(repo.resolve("a.txt"));

		fx.run(merge(repo));

		// the deleted a.txt comes first in the index; b.txt after it still gets the new line endings
		assertEquals("b\r\n", Files.readString(repo.resolve("b.txt")));
	}

	@Test
	void mergeWithConflict() throws Exception {
		Path repo = GitOpsFixture.divergedRepo(dir);

		GitOpsFixture.Output out = fx.run(merge(repo));

		assertTrue(out.text.toString().contains("CONFLICT (content): Merge conflict in a.txt"), out.toString());
		assertEquals("UU a.txt", git(repo, "status", "--porcelain"));
		assertEquals(git(repo, "rev-parse", "side"), git(repo, "rev-parse", "MERGE_HEAD"));
	}

	@Test
	void markResolvedStagesAFileThatIsNotUtf8() throws Exception {
		Path repo = GitOpsFixture.divergedRepo(dir);
		fx.run(merge(repo));
		Files.write(repo.resolve("a.txt"), "caf\u00e9\n".getBytes(StandardCharsets.ISO_8859_1));

		fx.run(new StageFile(new ChangedEvent(new FilePath(repo), FsPath.fromPath("a.txt")), GitOpsFixture.SCOPE));

		assertEquals("M  a.txt", git(repo, "status", "--porcelain"));
	}

	@Test
	void squashIntegrationOfAPullRequestWithoutAMessageMergesNothing() throws Exception {
		Path repo = GitOpsFixture.repo(dir, "w");
		git(repo, "checkout", "-q", "-b", "side");
		write(repo, "s.txt", "s\n");
		commit(repo, "side");
		git(repo, "checkout", "-q", "main");

		try (RepositoryClient client = fx.createClientEnvironment(new FilePath(repo))) {
			ReviewNotesService service = new ReviewNotesService(client);
			NoteKey key = service.createPullRequest(null, CommitRef3.branchRef("side"), CommitRef3.branchRef("main"), "side", List.of());
			ReviewPullRequest pullRequest = service.getReviewSnapshot().findByRef(key, true);
			// the Integrate dialog gives no message when its message field is left empty
			assertThrows(GitException.class, () -> service.mergePullRequest(pullRequest, PersonIdent2.UNKNOWN, MergeMode.SQUASH, null,
				CommitRef3.branchRef("side"), CommitRef3.branchRef("main"), false, null, false, client, new GitOpsFixture.Output(), ProgressSink.NONE));
		}

		assertEquals("", git(repo, "status", "--porcelain"));
	}

	@Test
	void rebaseBranchOntoMain() throws Exception {
		Path repo = GitOpsFixture.repo(dir, "w");
		git(repo, "checkout", "-q", "-b", "feature");
		write(repo, "f.txt", "f\n");
		commit(repo, "feature");
		git(repo, "checkout", "-q", "main");
		write(repo, "m.txt", "m\n");
		commit(repo, "main");
		git(repo, "checkout", "-q", "feature");

		fx.run(rebaseOnto(repo, "main"));

		assertEquals(git(repo, "rev-parse", "main"), git(repo, "rev-parse", "feature~1"));
		assertEquals("feature", git(repo, "log", "-1", "--format=%s"));
		assertEquals("refs/heads/feature", git(repo, "symbolic-ref", "HEAD"));
	}

	@Test
	void rebaseWithConflictStopsInRebasingState() throws Exception {
		Path repo = GitOpsFixture.divergedRepo(dir);
		git(repo, "checkout", "-q", "side");

		fx.run(rebaseOnto(repo, "main"));

		assertTrue(Files.isDirectory(repo.resolve(".git/rebase-merge")));
		assertEquals("UU a.txt", git(repo, "status", "--porcelain"));
	}

	private MergeRefOperation merge(Path repo) {
		return new MergeRefOperation(new FilePath(repo), CommitRef3.branchRef("side"), true, true, false, fx.host, fx.executors, null);
	}

	private CommandHandler rebaseOnto(Path repo, String branch) {
		return RebaseOntoOperation.create(CommitRef3.branchRef(branch), true, new FilePath(repo), fx.host, fx.executors, GitOpsFixture.SCOPE, null);
	}
}
