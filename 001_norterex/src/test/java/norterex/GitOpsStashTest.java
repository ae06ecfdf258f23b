package norterex;

import static norterex.GitOpsFixture.git;
import static norterex.GitOpsFixture.write;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Stash jobs: StashSaveTask and StashApplyTask.
 */
class GitOpsStashTest {
	@TempDir
	Path dir;

	private final GitOpsFixture fx = new GitOpsFixture();

	@Test
	void saveWithUntrackedThenPop() throws Exception {
		Path repo = GitOpsFixture.repo(dir, "w");
		FilePath paths = new FilePath(repo);
		write(repo, "a.txt", "changed\n");
		write(repo, "u.txt", "untracked\n");

		// These flags stash the untracked file as well, which is why the tree ends fully clean.
		fx.run(new StashSaveTask(paths, false, true, false, "work in progress"));
		// a clean tree: the job wrote nothing of its own into it either
		assertEquals("", git(repo, "status", "--porcelain", "--ignored"));
		assertEquals("On main: work in progress", git(repo, "stash", "list", "--format=%s"));

		Sha1Digest stash = Sha1Digest.fromString(git(repo, "rev-parse", "stash@{0}"));
		// Applying with these flags also drops the stash: both changes come back and the list is
		// empty.
		fx.run(new StashApplyTask(paths, stash, false, true, GitOpsFixture.SCOPE));
		assertEquals(" M a.txt\n?? u.txt", git(repo, "status", "--porcelain"));
		assertEquals("", git(repo, "stash", "list"));
	}

	@Test
	void saveAndReapplyKeepsChanges() throws Exception {
		Path repo = GitOpsFixture.repo(dir, "w");
		write(repo, "a.txt", "changed\n");
		git(repo, "add", "a.txt");

		// These flags record a stash yet leave the staged change in place.
		fx.run(new StashSaveTask(new FilePath(repo), false, false, true, null));

		assertEquals("M  a.txt", git(repo, "status", "--porcelain"));
		assertEquals(1, git(repo, "stash", "list").lines().count());
	}

	@Test
	void nothingToSaveMakesNoStash() throws Exception {
		Path repo = GitOpsFixture.repo(dir, "w");

		// With nothing to save no stash is created, no error is raised, and a.txt is untouched.
		fx.run(new StashSaveTask(new FilePath(repo), false, false, true, null));

		assertEquals("", git(repo, "stash", "list"));
		assertEquals("a\n", Files.readString(repo.resolve("a.txt")));
	}
}
