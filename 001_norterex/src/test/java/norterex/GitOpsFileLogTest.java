package norterex;

import static norterex.GitOpsFixture.commit;
import static norterex.GitOpsFixture.git;
import static norterex.GitOpsFixture.write;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The log of one file (LogFileFrame.reloadLog): the file's history through a rename, as git's
 * --follow finds it.
 */
class GitOpsFileLogTest {
	@TempDir
	Path dir;

	private final GitOpsFixture fx = new GitOpsFixture();

	@Test
	void historyOfFileAcrossRename() throws Exception {
		Path repo = GitOpsFixture.repo(dir, "w");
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

		CommitGraph graph = GitOpsLogGraphTest.loadLog(fx, repo, FsPath.fromPath("new.txt"), EntryKind.FILE, null);

		List<String> expected = git(repo, "log", "--follow", "--format=%H", "--", "new.txt").lines().toList();
		List<String> shown = new ArrayList<>();
		for (CommitNode node : GitOpsLogGraphTest.commitRows(graph)) {
			shown.add(node.getCommitId().toHexString());
		}
		assertEquals(expected, shown);
	}
}
