package norterex;

import static norterex.GitOpsFixture.commit;
import static norterex.GitOpsFixture.git;
import static norterex.GitOpsFixture.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Reset to a commit (ResetOperation) and discarding local changes (DiscardJob).
 */
class GitOpsResetTest {
	@TempDir
	Path dir;

	private final GitOpsFixture fx = new GitOpsFixture();
	private final ChangeCallback refresher = new ChangeCallback() {
		public void onResult(RepoPaths paths, String result) {}
		public void onComplete(RepoPaths paths) {}
	};

	@Test
	void resetSoftMixedHard() throws Exception {
		Path repo = GitOpsFixture.repo(dir, "w");
		Sha1Digest first = Sha1Digest.fromString(git(repo, "rev-parse", "HEAD"));
		write(repo, "a.txt", "two\n");
		commit(repo, "second");
		String second = git(repo, "rev-parse", "HEAD");

		fx.run(reset(repo, first, GitResetMode.SOFT, false));
		assertEquals(first.toHexString(), git(repo, "rev-parse", "HEAD"));
		assertEquals("M  a.txt", git(repo, "status", "--porcelain"));

		git(repo, "reset", "-q", "--hard", second);
		fx.run(reset(repo, first, GitResetMode.MIXED, false));
		assertEquals(" M a.txt", git(repo, "status", "--porcelain"));

		git(repo, "reset", "-q", "--hard", second);
		fx.run(reset(repo, first, GitResetMode.HARD, true));
		assertEquals("", git(repo, "status", "--porcelain"));
		assertEquals("a\n", Files.readString(repo.resolve("a.txt")));
	}

	@Test
	void hardResetRefusesLocalChanges() throws Exception {
		Path repo = GitOpsFixture.repo(dir, "w");
		Sha1Digest first = Sha1Digest.fromString(git(repo, "rev-parse", "HEAD"));
		write(repo, "a.txt", "two\n");
		commit(repo, "second");
		write(repo, "a.txt", "local\n");

		GitException e = assertThrows(GitException.class, () -> fx.run(reset(repo, first, GitResetMode.HARD, true)));

		assertEquals("The working tree has local changes.", e.getMessage());
		assertEquals("local\n", Files.readString(repo.resolve("a.txt")));
	}

	@Test
	void discardTrackedAndUntracked() throws Exception {
		Path repo = GitOpsFixture.repo(dir, "w");
		write(repo, "b.txt", "b\n");
		commit(repo, "b");
		write(repo, "a.txt", "changed\n");
		write(repo, "b.txt", "changed\n");
		write(repo, "u.txt", "untracked\n");
		RepositoryInfo model;
		try (RepositoryClient client = fx.createClientEnvironment(new FilePath(repo))) {
			model = RepositoryInfo.openWithDefaults(repo, client.openRepository(), GitOpsFixture.GIT);
		}
		List<TreeProvider> files = List.of(new RepositoryEntry(model, FsPath.fromPath("a.txt")), new RepositoryEntry(model, FsPath.fromPath("u.txt")));

		fx.run(new DiscardJob(files, fx.host, options(), null));

		assertEquals(" M b.txt", git(repo, "status", "--porcelain"));
		assertEquals("a\n", Files.readString(repo.resolve("a.txt")));
		assertFalse(Files.exists(repo.resolve("u.txt")));
	}

	private ResetOperation reset(Path repo, Sha1Digest commit, GitResetMode mode, boolean checkLocalChanges) {
		return new ResetOperation(false, new FilePath(repo), commit, mode, checkLocalChanges, null, fx.host, fx.executors, refresher, GitOpsFixture.SCOPE);
	}

	/** The options DiscardJob reads: the executor and the change callback. */
	private ActionOptions options() {
		return (ActionOptions) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {ActionOptions.class}, (proxy, method, args) -> switch (method.getName()) {
			case "getExecutor" -> fx.executors.getExecutor();
			case "getChangeCallback" -> refresher;
			default -> throw new UnsupportedOperationException(method.getName());
		});
	}
}
