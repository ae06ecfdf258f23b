package norterex;

import static norterex.GitOpsFixture.git;
import static norterex.GitOpsFixture.gitRaw;
import static norterex.GitOpsFixture.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Stage, unstage and commit jobs (StageFiles, UnstageTask, CommitJob).
 */
class GitOpsCommitTest {
	@TempDir
	Path dir;

	private final GitOpsFixture fx = new GitOpsFixture();

	@Test
	void stageUnstageAndCommit() throws Exception {
		Path repo = GitOpsFixture.repo(dir, "w");
		write(repo, "b.txt", "b\n");
		GitOpsFixture.commit(repo, "second");
		write(repo, "a.txt", "changed\n");
		write(repo, "c.txt", "new\n");
		Files.delete(repo.resolve("b.txt"));
		FilePath paths = new FilePath(repo);

		fx.run(new StageFiles(List.of(file(paths, "a.txt"), file(paths, "b.txt"), file(paths, "c.txt")), GitOpsFixture.SCOPE));
		assertEquals("M  a.txt\nD  b.txt\nA  c.txt", git(repo, "status", "--porcelain"));

		fx.run(new UnstageTask(List.of(file(paths, "c.txt"))));
		assertEquals("M  a.txt\nD  b.txt\n?? c.txt", git(repo, "status", "--porcelain"));

		fx.run(commitJob(repo, "third", 0));
		assertEquals("third", git(repo, "log", "-1", "--format=%s"));
		assertEquals("M\ta.txt\nD\tb.txt", git(repo, "diff", "--name-status", "HEAD~1", "HEAD"));
		assertEquals("?? c.txt", git(repo, "status", "--porcelain"));
	}

	@Test
	void stageModeOneCommitsTrackedChangesOnly() throws Exception {
		Path repo = GitOpsFixture.repo(dir, "w");
		write(repo, "a.txt", "changed\n");
		write(repo, "u.txt", "untracked\n");

		GitOpsFixture.Output out = fx.run(commitJob(repo, "tracked", 1));

		assertTrue(out.commands.getFirst().startsWith("add --update"), out.toString());
		assertEquals("a.txt", git(repo, "show", "--name-only", "--format=", "HEAD"));
		assertEquals("?? u.txt", git(repo, "status", "--porcelain"));
	}

	@Test
	void nothingStagedGivesEmptyCommit() throws Exception {
		Path repo = GitOpsFixture.repo(dir, "w");

		fx.run(commitJob(repo, "empty", 0));

		assertEquals("empty", git(repo, "log", "-1", "--format=%s"));
		assertEquals(git(repo, "rev-parse", "HEAD~1^{tree}"), git(repo, "rev-parse", "HEAD^{tree}"));
	}

	@Test
	void commitWithUnmergedFilesFails() throws Exception {
		Path repo = GitOpsFixture.divergedRepo(dir);
		gitRaw(repo, 1, "merge", "side");
		String head = git(repo, "rev-parse", "HEAD");

		GitException e = assertThrows(GitException.class, () -> fx.run(commitJob(repo, "merge", 0)));

		assertTrue(e.getMessage().contains("unmerged files"), e.getMessage());
		assertEquals(head, git(repo, "rev-parse", "HEAD"));
	}

	@Test
	void undoLastCommitGuardReportsLocalChanges() throws Exception {
		Path repo = GitOpsFixture.repo(dir, "w");
		write(repo, "a.txt", "changed\n");

		try (RepositoryClient client = fx.createClientEnvironment(new FilePath(repo))) {
			assertThrows(LocalChangesException.class, () -> ModeProvider.ensureCleanStrict("undoing the last commit", client, mode -> {}));
		}
	}

	@Test
	void editMessageOfAnOlderCommit() throws Exception {
		Path repo = GitOpsFixture.repo(dir, "w");
		write(repo, "b.txt", "b\n");
		GitOpsFixture.commit(repo, "second with a tpyo");
		write(repo, "c.txt", "c\n");
		GitOpsFixture.commit(repo, "third");
		Sha1Digest older = Sha1Digest.fromString(git(repo, "rev-parse", "HEAD~1"));

		// the Edit Message dialog opens on the commit's own changes, collected as its task collects them
		List<Set<?>> changes = new ArrayList<>();
		new CommitSetTask(new FilePath(repo), older) {
			@Override
			protected void applyResult(Set<? extends Commit> commits, ShellScope scope) {
				changes.add(commits);
			}
		}.run(fx, ProgressSink.NONE, Flag.NONE, GitOpsFixture.SCOPE).runInEdt(GitOpsFixture.SCOPE);
		assertEquals("[[/b.txt]]", changes.toString());

		RepositoryInfo repository;
		try (RepositoryClient client = fx.createClientEnvironment(new FilePath(repo))) {
			repository = RepositoryInfo.openWithDefaults(repo, client.openRepository(), GitOpsFixture.GIT);
		}
		RewriteCallback callback = new RewriteCallback() {
			public String getCommandId() { return "Edit Message"; }
			public void onRewritten(RepoPaths paths, Sha1Digest rewritten) {}
		};
		fx.run(new RewriteMessageCommand(repository, older, "second with a typo", callback, null, () -> {}, GitOpsFixture.SCOPE));
		assertEquals("third\nsecond with a typo\nfirst", git(repo, "log", "--format=%s"));
		assertEquals("c.txt", git(repo, "show", "--name-only", "--format=", "HEAD"));
	}

	private static CommitJob commitJob(Path repo, String message, int stageMode) {
		return new CommitJob(new FilePath(repo), new CommitMessageTemplate(message, null, null), stageMode, false, false, false, false, id -> {});
	}

	private static TaskContext file(FilePath repo, String path) {
		return new ChangedEvent(repo, FsPath.fromPath(path));
	}
}
