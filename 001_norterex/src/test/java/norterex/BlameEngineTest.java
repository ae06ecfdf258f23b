package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The blame engine without its window: the annotate result of {@link BlameGenerator} (the rows the
 * Blame window shows) and the line structure and commit graph of a DeepGit investigate run
 * ({@link Blame#runBlame} with the window's {@link BlameTask}), compared with {@code git blame
 * --porcelain} and the history git lists.
 */
class BlameEngineTest {

	@TempDir
	Path dir;
	private Path repo;
	/** The graph of the last investigate run. */
	private RefGraph graph;

	private GitRepository open() {
		return GitRepository.openRepository(repo, null, ConfigContext.of(dir.resolve("home").toString(), null));
	}

	/** The annotate result for the file at HEAD. */
	private RevisionLineTracker annotate(String file) throws Exception {
		try (GitRepository r = open()) {
			return new BlameGenerator(new FilePath(repo), r, Blame.settingsProperty.getValue())
					.computeBlame(FsPath.fromPath(file), null, ProgressSink.NONE, Flag.NONE);
		}
	}

	/** "commit text" per row of the HEAD revision, as the window's ruler and text show them. */
	private static List<String> rows(RevisionLineTracker result) {
		List<String> rows = new ArrayList<>();
		for (Object o : result.summarize((Commit) result.getRevisions().getLast(), DateFormat.getDateInstance(), "UTF-8").getLines()) {
			GraphRow row = (GraphRow) o;
			rows.add(((BlameCommitKey) row.getRevision()).getId().toHexString() + " " + row.getText());
		}
		return rows;
	}

	/** "commit text" per line of the file at HEAD after a DeepGit investigate run. */
	private List<String> investigate(String file, boolean ignoreWhitespace) throws Exception {
		try (GitRepository r = open()) {
			AnchoredRef anchored = Blame.initBlame(new FilePath(repo), new CheckoutParams(r.requireHead(), FsPath.fromPath(file)), null, r);
			BlameBuilder[] built = new BlameBuilder[1];
			BlameRequest request = new BlameRequest(Blame.renameDetection(r, true), Blame.defaultMode, ignoreWhitespace, null, Blame.settingsProperty.getValue());
			// the window's task hands each step to its view together with the graph of the logged commits
			BlameTask task = new BlameTask(new BlameRunner(null, null, Runnable::run, null, null, null, null, null, null), anchored.getAnchor(), r.requireHead(),
					new BlameOptions(true, Blame.defaultMode, ignoreWhitespace, null), new ChooserView() {
						public void refresh() {}
						public void showMessage(String message) {}
						public void clear() {}
						public void addRow(BlameBuilder range, RefGraph path, int index, int row, int col, boolean bold) {
							built[0] = range;
							graph = path;
						}
					});
			Blame.runBlame(anchored.getAnchor(), r, NodeCacheRegistry.getInstance().getCommitIndex(r.getLayout()), task, request, Flag.NONE);
			BlameNode head = built[0].requirePosition(anchored.getRef());
			List<String> lines = new ArrayList<>();
			for (int i = 0; i < head.size(); i++) {
				BlameEntry entry = head.getEntry(i);
				lines.add(entry.getOriginatingCommit().getKey().getCommitId().toHexString() + " " + entry.getText(StandardCharsets.UTF_8));
			}
			return lines;
		}
	}

	/** git's blame in the same form. */
	private List<String> gitBlame(String file, String... options) throws Exception {
		List<String> args = new ArrayList<>(List.of("blame", "--porcelain"));
		args.addAll(List.of(options));
		args.add(file);
		List<String> rows = new ArrayList<>();
		String commit = null;
		for (String line : git(args.toArray(String[]::new)).split("\n")) {
			if (line.startsWith("\t")) {
				rows.add(commit + " " + line.substring(1));
			} else if (line.matches("[0-9a-f]{40} .*")) {
				commit = line.substring(0, 40);
			}
		}
		return rows;
	}

	private void assertBlame(List<String> expected, List<String> actual) {
		assertEquals(String.join("\n", expected), String.join("\n", actual));
	}

	@Test
	void annotateMatchesGitBlameForMovedAndChangedLines() throws Exception {
		init();
		write("a.txt", "one\ntwo\nthree\nfour\n", "c1");
		write("a.txt", "one\nTWO\nthree\nfour\nfive\n", "c2");
		write("a.txt", "four\none\nTWO\nthree\nfive\nsix\n", "c3");
		RevisionLineTracker result = annotate("a.txt");
		assertBlame(gitBlame("a.txt"), rows(result));
		assertEquals(gitBlame("a.txt"), investigate("a.txt", false).subList(0, 6));

		// no row of a plain history is marked as taken over by a merge
		for (Object o : result.summarize((Commit) result.getRevisions().getLast(), DateFormat.getDateInstance(), "UTF-8").getLines()) {
			assertNull(((GraphRow) o).getMergeRevision());
		}
		// line history: "one" and the replaced "two" map back to the first revision
		Commit first = (Commit) result.getRevisions().getFirst();
		Commit head = (Commit) result.getRevisions().getLast();
		assertEquals(0, result.transformLine(1, head, first));
		assertEquals(1, result.transformLine(2, head, first));
	}

	@Test
	void lineFromMergedBranchKeepsItsCommitAndMarksTheMerge() throws Exception {
		init();
		write("a.txt", "one\ntwo\nthree\n", "c1");
		git("checkout", "-q", "-b", "side");
		write("a.txt", "one\ntwo\nthree\nside\n", "s1");
		git("checkout", "-q", "main");
		write("a.txt", "main\none\ntwo\nthree\n", "m1");
		git("merge", "-q", "--no-ff", "--no-commit", "side");
		Files.writeString(repo.resolve("a.txt"), "main\none\nTWO\nthree\nside\n");
		commit("merge");
		RevisionLineTracker result = annotate("a.txt");
		assertBlame(gitBlame("a.txt"), rows(result));
		assertEquals(gitBlame("a.txt"), investigate("a.txt", false).subList(0, 5));
		// the investigate graph holds the file's history, merge and both parents' lines
		Set<String> commits = new HashSet<>();
		graph.values().forEach(node -> commits.add(((RefGraphNode) node).getCommit().toHexString()));
		assertEquals(Set.copyOf(git("rev-list", "HEAD").lines().toList()), commits);

		GraphRow side = (GraphRow) result.summarize((Commit) result.getRevisions().getLast(), DateFormat.getDateInstance(), "UTF-8").getLines().get(4);
		assertEquals(git("rev-parse", "side").trim(), ((BlameCommitKey) side.getRevision()).getId().toHexString());
		assertEquals(git("rev-parse", "HEAD").trim(), ((BlameCommitKey) side.getMergeRevision()).getId().toHexString());
	}

	@Test
	void renamedFileFileAddedInLastCommitAndEmptyFile() throws Exception {
		init();
		write("a.txt", "one\ntwo\nthree\nfour\nfive\n", "c1");
		git("mv", "a.txt", "b.txt");
		commit("rename");
		write("b.txt", "one\ntwo\nthree\nfour\nfive\nsix\n", "c3");
		write("e.txt", "", "empty");
		write("n.txt", "x\ny\n", "added");

		assertBlame(gitBlame("b.txt"), rows(annotate("b.txt")));
		assertBlame(gitBlame("n.txt"), rows(annotate("n.txt")));
		assertBlame(gitBlame("e.txt"), rows(annotate("e.txt")));
	}

	@Test
	void whitespaceOnlyChangeIsIgnoredOnlyOnRequest() throws Exception {
		init();
		write("a.txt", "one\ntwo\nthree\n", "c1");
		write("a.txt", "one\n  two\nthree  x\n", "c2");
		assertBlame(gitBlame("a.txt"), rows(annotate("a.txt")));
		assertEquals(gitBlame("a.txt"), investigate("a.txt", false).subList(0, 3));
		assertEquals(gitBlame("a.txt", "-w"), investigate("a.txt", true).subList(0, 3));
	}

	@Test
	void whitespaceOnlyChangeOfALastLineWithoutLineBreakIsIgnoredOnRequest() throws Exception {
		init();
		write("a.txt", "one\ntwo", "c1");
		write("a.txt", "one\n two  ", "c2");
		assertEquals(gitBlame("a.txt", "-w"), investigate("a.txt", true));
	}

	@Test
	void blamingNoFileFails() throws Exception {
		init();
		Files.createDirectories(repo.resolve("d"));
		write("d/b.txt", "b\n", "c1");
		assertThrows(GitException.class, () -> annotate("d"));
		assertThrows(GitException.class, () -> annotate("missing.txt"));
		try (GitRepository r = open()) {
			assertThrows(GitException.class, () -> Blame.initBlame(new FilePath(repo), new CheckoutParams(r.requireHead(), FsPath.ROOT), null, r));
		}
	}

	private void init() throws Exception {
		repo = Files.createDirectories(dir.resolve("repo"));
		git("init", "-q", "-b", "main");
	}

	private void write(String file, String text, String message) throws Exception {
		Files.writeString(repo.resolve(file), text);
		commit(message);
	}

	private void commit(String message) throws Exception {
		git("add", "-A");
		git("commit", "-q", "-m", message);
	}

	private String git(String... args) throws Exception {
		List<String> cmd = new ArrayList<>(List.of("git", "-c", "user.name=T", "-c", "user.email=t@t", "-c", "commit.gpgsign=false"));
		cmd.addAll(List.of(args));
		Process p = new ProcessBuilder(cmd).directory(repo.toFile()).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(0, p.waitFor(), out);
		return out;
	}
}
