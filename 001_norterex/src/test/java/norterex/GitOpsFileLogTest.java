package norterex;

import static norterex.GitOpsFixture.commit;
import static norterex.GitOpsFixture.git;
import static norterex.GitOpsFixture.gitRaw;
import static norterex.GitOpsFixture.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The log of one file (LogFileFrame.reloadLog): the file's history through a rename, as git's
 * --follow finds it; and the ancestry walker (RenamePathWalker) the log and the checkout, merge and
 * conflict jobs ask.
 */
class GitOpsFileLogTest {
	@TempDir
	Path dir;

	private final GitOpsFixture fx = new GitOpsFixture();

	@Test
	void historyOfFileAcrossRename() throws Exception {
		Path repo = GitOpsFixture.repo(dir, "w");
		// Several lines, so that adding one line still leaves the old and new versions similar.
		write(repo, "old.txt", "line 1\nline 2\nline 3\nline 4\n");
		commit(repo, "add old");
		write(repo, "other.txt", "o\n");
		commit(repo, "unrelated");
		write(repo, "old.txt", "line 1\nline 2\nline 3\nline 4\nline 5\n");
		commit(repo, "change old");
		git(repo, "mv", "old.txt", "new.txt");
		commit(repo, "rename");
		write(repo, "new.txt", "line 1\nline 2\nline 3\nline 4\nline 5\nline 6\n");
		commit(repo, "change new");
		git(repo, "tag", "v1");
		// branch heads on commits that do not touch the file
		write(repo, "other.txt", "o2\n");
		commit(repo, "unrelated 2");
		// HEAD~4 is the first "unrelated" commit, which does not touch old.txt.
		git(repo, "branch", "side", "HEAD~4");

		CommitGraph graph = GitOpsLogGraphTest.loadLog(fx, repo, FsPath.fromPath("new.txt"), EntryKind.FILE, null);

		// The rows and their order are taken from git's own log with --follow.
		List<String> expected = git(repo, "log", "--follow", "--format=%H", "--", "new.txt").lines().toList();
		List<String> shown = new ArrayList<>();
		List<String> labels = new ArrayList<>();
		for (CommitNode node : GitOpsLogGraphTest.commitRows(graph)) {
			shown.add(node.getCommitId().toHexString());
			for (Object row : node.getBranchRows()) {
				// Each label records the 1-based row it is drawn on.
				labels.add(((BranchRow) row).getShortName() + "@" + shown.size());
			}
		}
		assertEquals(expected, shown);
		// a ref on a commit the file log leaves out is shown on the nearest commit below it
		assertEquals(List.of("main@1", "side@4", "v1@1"), labels.stream().sorted().toList());
	}

	@Test
	void ancestryAndMergeBasesOfTheWalker() throws Exception {
		// a criss-cross merge: x and y each merge the other's first commit, so they have two bases
		Path repo = GitOpsFixture.repo(dir, "w");
		git(repo, "branch", "y");
		write(repo, "x.txt", "1\n");
		commit(repo, "x 1");
		git(repo, "checkout", "-q", "y");
		write(repo, "y.txt", "1\n");
		commit(repo, "y 1");
		// main~0 names main's tip, "x 1".
		git(repo, "merge", "-q", "--no-edit", "main~0");
		git(repo, "checkout", "-q", "main");
		// y~1 is "y 1", y's commit before its merge. Both merges now have parents "x 1" and "y 1".
		git(repo, "merge", "-q", "--no-edit", "y~1");
		Sha1Digest x = Sha1Digest.fromString(git(repo, "rev-parse", "main"));
		Sha1Digest y = Sha1Digest.fromString(git(repo, "rev-parse", "y"));
		Sha1Digest root = Sha1Digest.fromString(git(repo, "rev-list", "--max-parents=0", "main"));

		try (RepositoryClient client = fx.createClientEnvironment(new FilePath(repo))) {
			Repository6 r = client.openRepository();
			// isRenamed(a, b): b is reachable from a, as git merge-base --is-ancestor b a
			assertTrue(RenamePathWalker.isRenamed(x, root, r, Flag.NONE));
			assertFalse(RenamePathWalker.isRenamed(root, x, r, Flag.NONE));
			assertFalse(RenamePathWalker.isRenamed(x, y, r, Flag.NONE));
			// Exit code 1 means git also finds that y is not an ancestor of x.
			gitRaw(repo, 1, "merge-base", "--is-ancestor", y.toHexString(), x.toHexString());
			// listRenames: the merge bases, as git merge-base --all
			Set<String> bases = new HashSet<>();
			for (Object id : RenamePathWalker.listRenames(x, y, r.getHandle(), Flag.NONE)) {
				bases.add(((Sha1Digest) id).toHexString());
			}
			assertEquals(Set.copyOf(git(repo, "merge-base", "--all", "main", "y").lines().toList()), bases);
			// The criss-cross gives two bases: "x 1" and "y 1".
			assertEquals(2, bases.size());
		}
	}
}
