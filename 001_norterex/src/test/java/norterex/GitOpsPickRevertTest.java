package norterex;

import static norterex.GitOpsFixture.commit;
import static norterex.GitOpsFixture.git;
import static norterex.GitOpsFixture.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miratra.core.prop.ConfigProperty;

/**
 * Cherry-pick (CherryPickOperation) and revert (RevertOperation) jobs.
 */
class GitOpsPickRevertTest {
	@TempDir
	Path dir;

	private final GitOpsFixture fx = new GitOpsFixture();
	private final ChangeCallback refresher = new ChangeCallback() {
		public void onResult(RepoPaths paths, String result) {}
		public void onComplete(RepoPaths paths) {}
	};

	@Test
	void cherryPickCommitFromOtherBranch() throws Exception {
		Path repo = GitOpsFixture.repo(dir, "w");
		git(repo, "checkout", "-q", "-b", "side");
		write(repo, "s.txt", "s\n");
		commit(repo, "side");
		Sha1Digest side = Sha1Digest.fromString(git(repo, "rev-parse", "HEAD"));
		git(repo, "checkout", "-q", "main");

		fx.run(cherryPick(repo, side, true));

		assertEquals("side", git(repo, "log", "-1", "--format=%s"));
		assertEquals(git(repo, "rev-parse", "side^{tree}"), git(repo, "rev-parse", "main^{tree}"));
		assertEquals("", git(repo, "status", "--porcelain"));
	}

	@Test
	void cherryPickOntoOtherBranchChecksItOutFirst() throws Exception {
		Path repo = GitOpsFixture.repo(dir, "w");
		git(repo, "branch", "target");
		write(repo, "m.txt", "m\n");
		commit(repo, "on main");
		Sha1Digest onMain = Sha1Digest.fromString(git(repo, "rev-parse", "HEAD"));

		fx.run(new CherryPickOperation(new FilePath(repo), List.of(onMain), true, false, FsPath.ROOT, CommitRef3.branchRef("target"), () -> false, () -> null, fx.host, fx.executors, refresher, null, GitOpsFixture.SCOPE));

		assertEquals("refs/heads/target", git(repo, "symbolic-ref", "HEAD"));
		assertEquals("on main", git(repo, "log", "-1", "--format=%s"));
		assertEquals(git(repo, "rev-parse", "main^"), git(repo, "rev-parse", "target^"));
	}

	@Test
	void cherryPickWithConflict() throws Exception {
		Path repo = GitOpsFixture.divergedRepo(dir);
		Sha1Digest side = Sha1Digest.fromString(git(repo, "rev-parse", "side"));
		String head = git(repo, "rev-parse", "HEAD");

		fx.run(cherryPick(repo, side, true));

		assertEquals(head, git(repo, "rev-parse", "HEAD"));
		assertEquals("UU a.txt", git(repo, "status", "--porcelain"));
		assertTrue(Files.exists(repo.resolve(".git/CHERRY_PICK_HEAD")));
	}

	@Test
	void revertCommit() throws Exception {
		Path repo = GitOpsFixture.repo(dir, "w");
		write(repo, "b.txt", "b\n");
		commit(repo, "add b");
		Sha1Digest added = Sha1Digest.fromString(git(repo, "rev-parse", "HEAD"));

		fx.run(new RevertOperation(new FilePath(repo), List.of(added), true, fx.host, fx.executors, refresher, null));

		assertEquals("Revert \"add b\"", git(repo, "log", "-1", "--format=%s"));
		assertFalse(Files.exists(repo.resolve("b.txt")));
		assertEquals("", git(repo, "status", "--porcelain"));
	}

	@Test
	void revertWithoutCommitKeepsChangesStaged() throws Exception {
		Path repo = GitOpsFixture.repo(dir, "w");
		write(repo, "a.txt", "second\n");
		commit(repo, "second");
		String head = git(repo, "rev-parse", "HEAD");
		Sha1Digest second = Sha1Digest.fromString(head);

		fx.run(new RevertOperation(new FilePath(repo), List.of(second), false, fx.host, fx.executors, refresher, null));

		assertEquals(head, git(repo, "rev-parse", "HEAD"));
		assertEquals("M  a.txt", git(repo, "status", "--porcelain"));
	}

	@Test
	void cherryPickAndCommitRefusesStagedChanges() throws Exception {
		Path repo = GitOpsFixture.repo(dir, "w");
		git(repo, "checkout", "-q", "-b", "side");
		write(repo, "s.txt", "s\n");
		commit(repo, "side");
		Sha1Digest side = Sha1Digest.fromString(git(repo, "rev-parse", "HEAD"));
		git(repo, "checkout", "-q", "main");
		write(repo, "a.txt", "local\n");
		git(repo, "add", "a.txt");

		GitException e = assertThrows(GitException.class, () -> fx.run(cherryPick(repo, side, true)));

		assertEquals("Can't cherry-pick & commit if index or working tree are modified.", e.getMessage());
		assertEquals("first", git(repo, "log", "-1", "--format=%s"));
	}

	@Test
	void revertEachCommitWithMessageTemplate() throws Exception {
		Path repo = GitOpsFixture.repo(dir, "w");
		write(repo, "b.txt", "b\n");
		commit(repo, "add b");
		String b = git(repo, "rev-parse", "HEAD");
		write(repo, "c.txt", "c\n");
		commit(repo, "add c");
		String c = git(repo, "rev-parse", "HEAD");
		String key = SystemProperties.prefixKey("revert.commitMessageTemplate");
		System.setProperty(key, "Undo ${sha}\\n\\nwas: ${message}");
		ConfigProperty.resetCache();
		try {
			fx.run(new RevertOperation(new FilePath(repo), List.of(Sha1Digest.fromString(c), Sha1Digest.fromString(b)), true, fx.host, fx.executors, refresher, null));
		} finally {
			System.clearProperty(key);
			ConfigProperty.resetCache();
		}

		assertEquals("Undo " + b + "\n\nwas: add b", git(repo, "log", "-1", "--format=%B"));
		assertEquals("Undo " + c, git(repo, "log", "-1", "--format=%s", "HEAD~1"));
		assertEquals("a.txt", git(repo, "ls-files"));
	}

	@Test
	void revertWithMessageTemplateRefusedByLocalChangeCommitsNothing() throws Exception {
		Path repo = GitOpsFixture.repo(dir, "w");
		write(repo, "b.txt", "b\n");
		commit(repo, "add b");
		String b = git(repo, "rev-parse", "HEAD");
		write(repo, "b.txt", "local\n");
		write(repo, "c.txt", "staged\n");
		git(repo, "add", "c.txt");
		String key = SystemProperties.prefixKey("revert.commitMessageTemplate");
		System.setProperty(key, "Undo ${sha}");
		ConfigProperty.resetCache();
		try {
			// git refuses the revert over the local change: the job fails and commits nothing
			assertThrows(GitException.class, () -> fx.run(new RevertOperation(new FilePath(repo), List.of(Sha1Digest.fromString(b)), true, fx.host, fx.executors, refresher, null)));
		} finally {
			System.clearProperty(key);
			ConfigProperty.resetCache();
		}

		assertEquals(b, git(repo, "rev-parse", "HEAD"));
		assertEquals(" M b.txt\nA  c.txt", git(repo, "status", "--porcelain"));
	}

	private CherryPickOperation cherryPick(Path repo, Sha1Digest commit, boolean commitAfter) {
		return new CherryPickOperation(new FilePath(repo), List.of(commit), commitAfter, false, FsPath.ROOT, null, () -> false, null, fx.host, fx.executors, refresher, null, null);
	}
}
