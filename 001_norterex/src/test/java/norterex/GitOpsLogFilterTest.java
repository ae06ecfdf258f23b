package norterex;

import static norterex.GitOpsFixture.git;
import static norterex.GitOpsFixture.write;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The filter field of the log window: LogGraphFilter turns the typed text into the active filter
 * that the log is loaded with, matching message, author or changed paths as git log --grep,
 * --author and -- path find them.
 */
class GitOpsLogFilterTest {
	@TempDir
	Path dir;

	private final GitOpsFixture fx = new GitOpsFixture();
	private Path repo;
	private GraphSettings settings;

	@BeforeEach
	void historyOfTwoAuthors() throws Exception {
		repo = GitOpsFixture.repo(dir, "w");
		// write does not create parent directories, so src must exist first.
		Files.createDirectories(repo.resolve("src"));
		commitAs("Alice", "src/a.java", "add parser");
		commitAs("Bob", "doc.txt", "fix typo in docs");
		commitAs("Alice", "src/b.java", "fix parser crash");
		commitAs("Bob", "src/a.java", "tune parser");
		settings = new GraphSettings(SettingsSection.create());
	}

	@Test
	void filterByMessageAuthorAndPath() throws Exception {
		assertEquals(gitLog("--grep=fix"), filtered("fix"));
		// Typed in lower case, the filter still finds the capitalised author name that git's
		// --author is given.
		assertEquals(gitLog("--author=Alice"), filtered("alice"));

		// file names are searched once the option is ticked
		assertEquals(gitLog("--", "src/b.java"), filtered("b.java", "file"));
	}

	@Test
	void negatedFilterKeepsTheOthers() throws Exception {
		Set<String> all = gitLog();
		Set<String> fix = gitLog("--grep=fix");
		Set<String> others = new HashSet<>(all);
		others.removeAll(fix);

		// A leading "!" negates the filter, leaving every commit whose message does not match,
		// including "first".
		assertEquals(others, filtered("!fix"));
		// clearing the text leaves no active filter
		LogGraphFilter filter = new LogGraphFilter(settings.getFilterConfig(), settings.isTopoFiltering());
		filter.filterChanged("fix", false, false);
		// null text stands for a cleared field.
		filter.filterChanged(null, false, false);
		assertEquals(null, filter.getActiveFilter());
	}

	private Set<String> filtered(String text, String... ticked) throws Exception {
		LogGraphFilter filter = new LogGraphFilter(settings.getFilterConfig(), settings.isTopoFiltering());
		for (String option : ticked) {
			// Options stay set on the shared settings for the rest of the test, so later calls in
			// the same test would search file names too.
			settings.getFilterConfig().setOption(option, true);
		}
		filter.filterChanged(text, false, false);
		CommitGraph graph = GitOpsLogGraphTest.loadLog(fx, repo, null, null, filter.getActiveFilter());
		return GitOpsLogGraphTest.ids(GitOpsLogGraphTest.commitRows(graph));
	}

	private Set<String> gitLog(String... args) throws Exception {
		// Two extra slots hold "log" and the format.
		String[] cmd = new String[args.length + 2];
		cmd[0] = "log";
		cmd[1] = "--format=%H";
		System.arraycopy(args, 0, cmd, 2, args.length);
		return Set.copyOf(git(repo, cmd).lines().toList());
	}

	private void commitAs(String author, String file, String message) throws Exception {
		write(repo, file, message + "\n");
		git(repo, "add", "-A");
		// The e-mail is derived from the lower-cased name, e.g. "x" becomes "x@e".
		git(repo, "commit", "-q", "--author", author + " <" + author.toLowerCase() + "@e>", "-m", message);
	}
}
