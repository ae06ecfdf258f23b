package norterex;

import static norterex.GitOpsFixture.git;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Worktree jobs: adding one the way AddWorktreeRemoteTask runs it once the add dialog closed,
 * listing them, and pruning a deleted one (PruneWorktreesJob, PruneWorktreesRemoteTask).
 */
class GitOpsWorktreeTest {
	@TempDir
	Path dir;

	private final GitOpsFixture fx = new GitOpsFixture();

	@Test
	void addListAndPruneWorktree() throws Exception {
		Path repo = GitOpsFixture.repo(dir, "w");
		git(repo, "branch", "topic");
		Path linked = dir.resolve("w-topic");
		GitOpsFixture.Output out = new GitOpsFixture.Output();

		try (RepositoryClient client = fx.createClientEnvironment(new FilePath(repo))) {
			client.createLinkedWorktreeCommand().addWorktree(linked, CommitRef3.branchRef("topic"), out, ProgressSink.NONE);
		}
		assertEquals("refs/heads/topic", git(linked, "symbolic-ref", "HEAD"));

		Path linkedDir = linked.toRealPath();
		LinkedWorktrees worktrees;
		RepositoryInfo model;
		try (RepositoryClient client = fx.createClientEnvironment(new FilePath(repo))) {
			worktrees = LinkedWorktrees.openFromRepository(client.openRepository());
			model = RepositoryInfo.openWithDefaults(repo, client.openRepository(), GitOpsFixture.GIT);
		}
		assertNotNull(worktrees);
		assertTrue(worktrees.getWorkDirs().contains(linkedDir), worktrees.getWorkDirs().toString());

		deleteTree(linked);
		try (RepositoryClient client = fx.createClientEnvironment(new FilePath(repo))) {
			List<?> prunable = client.createLinkedWorktreeCommand().listPrunableWorktrees(out);
			assertEquals(1, prunable.size(), out.toString());
		}
		// the listing step before the confirmation
		assertNotNull(new PruneWorktreesJob(model, null, null, Set.of(), null).run(fx, ProgressSink.NONE, Flag.NONE, GitOpsFixture.SCOPE));
		Set<Path> stale = new HashSet<>(Set.of(linkedDir));
		fx.run(new PruneWorktreesRemoteTask(new FilePath(repo), stale, null));

		assertEquals("", git(repo, "worktree", "prune", "--dry-run"));
		assertFalse(Files.exists(repo.resolve(".git/worktrees/w-topic")));
	}

	@Test
	void refsOfALinkedWorktreeUnderAPrefixOnlyItHas() throws Exception {
		Path repo = GitOpsFixture.repo(dir, "w");
		Path linked = dir.resolve("w-bisect");
		git(repo, "worktree", "add", "-q", "-b", "bisect", linked.toString());
		git(linked, "bisect", "start");
		git(linked, "bisect", "bad");
		List<String> names = new java.util.ArrayList<>();

		// joined as GitRepository joins it: the common directory first, then the worktree's own
		new RefFileStore(repo.resolve(".git"), repo.resolve(".git/worktrees/w-bisect"), PackedRefsPathReader.DEFAULT)
				.walkRefs("refs/bisect/", false, ref -> names.add(ref.getName()));

		assertEquals(List.of("refs/bisect/bad"), names);
	}

	private static void deleteTree(Path path) throws Exception {
		try (var walk = Files.walk(path)) {
			walk.sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
	}
}
