package norterex;

import static norterex.GitOpsFixture.commit;
import static norterex.GitOpsFixture.git;
import static norterex.GitOpsFixture.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The files of the commit selected in a log window (FileChangesLoader, as the files view loads
 * them for one commit) and the attributes its diff reads from that commit, checked against git.
 */
class LogCommitFilesTest {
	@TempDir
	Path dir;

	private final GitOpsFixture fx = new GitOpsFixture();

	@Test
	void filesAndAttributesOfACommit() throws Exception {
		Path repo = GitOpsFixture.repo(dir, "w");
		write(repo, "old.txt", "1\n2\n3\n4\n5\n");
		write(repo, "gone.txt", "g\n");
		write(repo, ".gitattributes", "*.txt diff=first\n");
		commit(repo, "base");
		write(repo, "a.txt", "changed\n");
		write(repo, "new.txt", "n\n");
		Files.delete(repo.resolve("gone.txt"));
		git(repo, "mv", "old.txt", "renamed.txt");
		write(repo, ".gitattributes", "*.txt diff=second\n");
		commit(repo, "all kinds");
		Sha1Digest head = Sha1Digest.fromString(git(repo, "rev-parse", "HEAD"));
		Sha1Digest base = Sha1Digest.fromString(git(repo, "rev-parse", "HEAD~1"));

		Set<String> expected = new HashSet<>();
		for (String line : git(repo, "diff-tree", "-r", "-M", "--name-status", "HEAD~1", "HEAD").lines().toList()) {
			String[] f = line.split("\t");
			expected.add(f[0].substring(0, 1) + " " + String.join(" ", java.util.Arrays.asList(f).subList(1, f.length)));
		}
		Set<String> shown = new HashSet<>();
		try (RepositoryClient client = fx.createClientEnvironment(new FilePath(repo))) {
			Repository6 r = client.openRepository();
			FileChangesLoader files = FileChangesLoader.load(FileLocation.of(head), null, false, new FilePath(repo), r, Flag.NONE);
			for (Object e : files.getEntries()) {
				BaseCommitNode entry = (BaseCommitNode) e;
				String path = entry.getPath().toRelativeString();
				switch (entry.getRefs().toString()) {
					case "A", "M" -> shown.add(entry.getRefs() + " " + path);
					// the old side of a rename is listed under the new path
					case "D" -> shown.add(entry.getParent() == null ? "D " + path : "");
					case "R" -> shown.add("R " + entry.getParent().getOldPath().toRelativeString() + " " + path);
					default -> { }
				}
			}
			shown.remove("");
			// the diff of a commit's file reads the attributes of that commit
			assertEquals("second", GitAttributes.forCommit(FsPath.fromPath("a.txt"), head, r).getDiff(FsPath.fromPath("a.txt")));
			assertEquals("first", GitAttributes.forCommit(FsPath.fromPath("a.txt"), base, r).getDiff(FsPath.fromPath("a.txt")));
		}
		assertEquals(expected, shown);
	}

	@Test
	void fileOfACommitWhosePathHashesToMinusOne() throws Exception {
		Path repo = GitOpsFixture.repo(dir, "w");
		// "akmaqyul.txt".hashCode() == -1
		write(repo, "akmaqyul.txt", "new\n");
		commit(repo, "add");
		Sha1Digest head = Sha1Digest.fromString(git(repo, "rev-parse", "HEAD"));

		try (RepositoryClient client = fx.createClientEnvironment(new FilePath(repo))) {
			FileChangesLoader files = FileChangesLoader.load(FileLocation.of(head), null, false, new FilePath(repo), client.openRepository(), Flag.NONE);
			assertTrue(files.getEntries().stream().anyMatch(e -> ((BaseCommitNode) e).getPath().toRelativeString().equals("akmaqyul.txt")));
		}
	}
}
