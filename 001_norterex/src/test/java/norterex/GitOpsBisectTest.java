package norterex;

import static norterex.GitOpsFixture.commit;
import static norterex.GitOpsFixture.git;
import static norterex.GitOpsFixture.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Bisect jobs as BisectActions registers them: BisectStartCommand, BisectMarkTask and
 * BisectResetCommand.
 */
class GitOpsBisectTest {
	@TempDir
	Path dir;

	private final GitOpsFixture fx = new GitOpsFixture();

	@Test
	void bisectFindsFirstBadCommitThenLeaves() throws Exception {
		Path repo = GitOpsFixture.repo(dir, "w");
		Sha1Digest good = head(repo);
		for (int i = 2; i <= 5; i++) {
			write(repo, "a.txt", i >= 3 ? "bad " + i + "\n" : "good " + i + "\n");
			commit(repo, "c" + i);
		}
		String firstBad = git(repo, "rev-parse", "HEAD~2");
		FilePath paths = new FilePath(repo);

		// "Start Bisect with Bad HEAD"
		fx.run(new BisectStartCommand(paths, true));
		assertTrue(Files.exists(repo.resolve(".git/BISECT_START")));

		BisectMarkTask mark = new BisectMarkTask(paths, true, good, null, null);
		EdtTask result = fx.run(mark).result;
		// the repository model the bisect menu items are enabled from
		RepositoryInfo model = model(repo);
		assertEquals(RepositoryState.BISECTING, model.getRepoState());
		BisectState state = BisectActions.getBisectHeadRef(model);
		assertEquals(List.of(good), state.getGoodCommits());
		assertEquals(1, state.getBadCommits().size());
		assertTrue(state.isComplete());
		assertTrue(BisectActions.canResetBisect(model));
		assertFalse(BisectActions.isBisectInProgress(model), "no second start while bisecting");
		// until git names the first bad commit, each mark checks out the next one to test
		while (result == null) {
			assertNotNull(mark.createQuery(null), "HEAD moved");
			boolean isGood = Files.readString(repo.resolve("a.txt")).startsWith("good");
			mark = new BisectMarkTask(paths, isGood, null, null, null);
			result = fx.run(mark).result;
		}
		assertEquals(firstBad, ((CommitQuery) mark.createQuery(null)).getCommit().toHexString());

		fx.run(new BisectResetCommand(paths, null));
		assertFalse(Files.exists(repo.resolve(".git/BISECT_START")));
		assertEquals("refs/heads/main", git(repo, "symbolic-ref", "HEAD"));
	}

	private RepositoryInfo model(Path repo) throws Exception {
		try (RepositoryClient client = fx.createClientEnvironment(new FilePath(repo))) {
			return RepositoryInfo.openWithDefaults(repo, client.openRepository(), GitOpsFixture.GIT);
		}
	}

	private static Sha1Digest head(Path repo) throws Exception {
		return Sha1Digest.fromString(git(repo, "rev-parse", "HEAD"));
	}
}
