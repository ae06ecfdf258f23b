package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * File compare and commit diffs without a window: the line blocks and inner-line differences of
 * the compare view ({@link BlockDiffer}, {@link CompareBlockBuilder}) under the ignore-whitespace
 * options, the file changes of a commit as DeepGit's commit view collects them
 * ({@link ModificationsPopulator}), and the review-comment placement that reads {@code git diff}
 * output ({@link DiffCommentAdder}); compared with what git says.
 */
class FileDiffTest {

	@TempDir
	Path dir;

	/** One side as the compare view loads it. */
	private static TextLines lines(String text) throws Exception {
		FileComparisonDetails d = FileComparisonDetails.loadComparison(in -> new InputStreamReader(in, StandardCharsets.UTF_8),
				InputStreamSource.fromBytes(text.getBytes(StandardCharsets.UTF_8)), null, null, false, 0, Flag.NONE);
		return new TextComparisonOptions(d.getLines(), d.isFileInfoPresent(), d.isReadFailed(), !d.isSourceAvailable(), d.getContentStatus()).getLines();
	}

	private static LineCompareOptions options(WhitespaceMode whitespace) {
		return new LineCompareOptions(whitespace, false, false, false, WordDiffMode.ALPHA_NUMERIC, new CompareBlockBuildOptions(false, false));
	}

	private static String blocks(String left, String right, WhitespaceMode whitespace) throws Exception {
		return hunks(BlockDiffer.of(lines(left), lines(right), options(whitespace).toComparisonSettings(), false, false).buildBlocks());
	}

	/** Chunks as git's hunk headers. */
	private static String hunks(List<?> chunks) {
		StringBuilder b = new StringBuilder();
		for (Object o : chunks) {
			Chunk c = (Chunk) o;
			int l1 = c.getEnd1() - c.getStart1() + 1, l2 = c.getEnd2() - c.getStart2() + 1;
			b.append("@@ -").append(l1 == 0 ? c.getStart1() : c.getStart1() + 1).append(l1 == 1 ? "" : "," + l1)
					.append(" +").append(l2 == 0 ? c.getStart2() : c.getStart2() + 1).append(l2 == 1 ? "" : "," + l2).append(" @@\n");
		}
		return b.toString();
	}

	private static String gitHunks(String diff) {
		StringBuilder b = new StringBuilder();
		for (String line : diff.split("\n")) {
			if (line.startsWith("@@")) {
				b.append(line, 0, line.indexOf(" @@") + 3).append("\n");
			}
		}
		return b.toString();
	}

	private String gitDiff(String left, String right) throws Exception {
		Files.writeString(dir.resolve("left"), left);
		Files.writeString(dir.resolve("right"), right);
		return gitHunks(GitOpsFixture.gitRaw(dir, 1, "diff", "--no-index", "-U0", "left", "right"));
	}

	@Test
	void lineBlocksMatchGitDiff() throws Exception {
		String[][] pairs = {
				{"a\nb\nc\nd\ne\n", "a\nB\nc\nd\ne\nf\n"},
				{"a\nb\nc\nd\ne\n", "x\na\nc\nd\n"},
				{"", "a\nb\n"},
				{"a\nb\n", ""},
				{"a\r\nb\r\n", "a\nb\n"},
		};
		for (String[] pair : pairs) {
			assertEquals(gitDiff(pair[0], pair[1]), blocks(pair[0], pair[1], WhitespaceMode.none), pair[0] + "|" + pair[1]);
		}
	}

	@Test
	void ignoreWhitespaceOptions() throws Exception {
		String left = "a\n  b\nc\nd e\n", right = "a\nb  \nc\nd  e\n";
		assertEquals("@@ -2 +2 @@\n@@ -4 +4 @@\n", blocks(left, right, WhitespaceMode.none));
		// leading and trailing: only the changed inner space is left
		assertEquals("@@ -4 +4 @@\n", blocks(left, right, WhitespaceMode.leading_and_trailing));
		// all: nothing left, as with git diff -w
		assertEquals("", blocks(left, right, WhitespaceMode.all));
		assertEquals(gitHunks(GitOpsFixture.gitRaw(dir, 0, "diff", "--no-index", "-U0", "-w", "--", write("l", left), write("r", right))), "");
	}

	@Test
	void syntaxDependentIgnoreAllStillIgnoresTrailingWhitespace() throws Exception {
		LineCompareOptions options = new LineCompareOptions(WhitespaceMode.all, false, false, false, WordDiffMode.SYNTAX, new CompareBlockBuildOptions(false, false));
		assertEquals("@@ -3 +3 @@\n", hunks(BlockDiffer.of(lines("a\nb\nd e\n"), lines("a\nb  \nd  e\n"), options.toComparisonSettings(), false, false).buildBlocks()));
	}

	@Test
	void innerLineDifferenceIsTheChangedWord() throws Exception {
		TextLines left = lines("a\nfoo bar baz\nc\n"), right = lines("a\nfoo qux baz\nc\n");
		LineCompareOptions options = options(WhitespaceMode.none);
		List<LineRange> ranges = BlockDiffer.of(left, right, options.toComparisonSettings(), false, false).getBlocks();
		Pair result = CompareBlockBuilder.compare(left, right, Language.None, ranges, options, true, CancellationChecker.NONE);
		List<?>[] leftDetails = new List[left.size()], rightDetails = new List[right.size()];
		((DiffBlockApplier) result.second).applyTo((i, d) -> leftDetails[i] = d, (i, d) -> rightDetails[i] = d, left.size(), right.size());
		assertNull(leftDetails[0]);
		LaneSegment l = (LaneSegment) leftDetails[1].getFirst(), r = (LaneSegment) rightDetails[1].getFirst();
		assertEquals(List.of("bar", "qux"), List.of(left.getLine(1).substring(l.getStart(), l.getEnd()), right.getLine(1).substring(r.getStart(), r.getEnd())));
		assertEquals(1, leftDetails[1].size());
	}

	@Test
	void splitOffTrailingLineLeavesTheInnerLineChangeOnItsLine() throws Exception {
		TextLines left = lines("a\nx y\nnew"), right = lines("a\nx");
		LineCompareOptions options = new LineCompareOptions(WhitespaceMode.none, false, false, false, WordDiffMode.ALPHA_NUMERIC, new CompareBlockBuildOptions(true, false));
		List<LineRange> ranges = BlockDiffer.of(left, right, options.toComparisonSettings(), false, false).getBlocks();
		Pair result = CompareBlockBuilder.compare(left, right, Language.None, ranges, options, true, CancellationChecker.NONE);
		List<?>[] leftDetails = new List[left.size()];
		((DiffBlockApplier) result.second).applyTo((i, d) -> leftDetails[i] = d, (i, d) -> {}, left.size(), right.size());
		assertEquals(2, ((List<?>) result.first).size());
		// " y" of line 2 ends there; the added line 3 is a range of its own
		Lane change = ((LaneSegment) leftDetails[1].getFirst()).getOwner();
		assertEquals(List.of(0, 4), List.of(change.getMaxLane(), change.getMaxPos()));
	}

	/** The file changes of a commit as DeepGit's commit view gets them. */
	private List<FileDiff> commitChanges(Path repo, String rev) throws Exception {
		ConfigContext config = ConfigContext.of(dir.resolve("home").toString(), null);
		// as RepositoryNodeFactory hands the repository's directories on
		OriginPolicy policy = new OriginPolicy() {
			public FileContent create(Path path, TreeChecker checker) { return FileContent.create(path, this, config, repo.resolve(".git"), repo, checker); }
			public void recycle(FileContent content) { content.closeRepository(); }
			public TreeChecker createChecker(Path path, ShellScope scope) { return TreeChecker.DEFAULT; }
		};
		List<FileDiff> result = new ArrayList<>();
		new ModificationsPopulator(new FilePath(repo), ObjectIds.parseId(GitOpsFixture.git(repo, "rev-parse", rev)), null,
				new ContentReaderConfig(options(WhitespaceMode.none), StandardCharsets.UTF_8), policy, new ComparisonListener() {
					public void onBegin() {}
					public void onProgress(int progress) {}
					public void onComplete(List paths, List files) { result.addAll(paths); }
				}, () -> false, GitOpsFixture.SCOPE).run2(Flag.NONE);
		return result;
	}

	@Test
	void commitFilesMatchGitShow() throws Exception {
		Path repo = GitOpsFixture.repo(dir, "w");
		GitOpsFixture.write(repo, "m.txt", "a\nb\nc\nd\n");
		GitOpsFixture.write(repo, "d.txt", "gone\n");
		GitOpsFixture.write(repo, "r.txt", "1\n2\n3\n4\n5\n6\n7\n8\n");
		GitOpsFixture.commit(repo, "c1");
		GitOpsFixture.write(repo, "m.txt", "a\nB\nc\nd\ne\n");
		Files.delete(repo.resolve("d.txt"));
		Files.delete(repo.resolve("r.txt"));
		GitOpsFixture.write(repo, "s.txt", "1\n2\n3\n4\n5\n6\n7\nEIGHT\n");
		GitOpsFixture.write(repo, "e.txt", "");
		Files.write(repo.resolve("bin.dat"), new byte[] {0, 1, 2, 0});
		GitOpsFixture.commit(repo, "c2");

		StringBuilder status = new StringBuilder();
		StringBuilder diff = new StringBuilder();
		for (FileDiff change : commitChanges(repo, "HEAD")) {
			String path = change.getFile().getPath().toRelativeString();
			switch (change.getChangeType()) {
				case ADDITION -> status.append("A\t").append(path);
				case REMOVAL -> status.append("D\t").append(path);
				case MODIFICATION -> status.append("M\t").append(path);
				case RENAME -> status.append("R\t").append(change.getRenamedFrom().getKey().getPath().toRelativeString()).append('\t').append(path);
			}
			status.append('\n');
			if (change.getHunks() != null) {
				diff.append(hunks(change.getHunks().getHunks()));
			}
			assertEquals(path.equals("bin.dat"), change.isBinary(), path);
		}
		assertEquals(GitOpsFixture.git(repo, "show", "-M", "--name-status", "--format=").replaceAll("R\\d+", "R") + "\n", status.toString());
		assertEquals(gitHunks(GitOpsFixture.git(repo, "show", "-M", "-U0", "--format=", "--", "m.txt", "r.txt", "s.txt")), diff.toString());

		// the first commit: all files added, none with hunks
		for (FileDiff change : commitChanges(repo, "HEAD~2")) {
			assertEquals(FileDiffChangeType.ADDITION, change.getChangeType());
			assertNull(change.getHunks());
		}
	}

	/** Places a review comment on the given line of the new side of a commit's diff. */
	private static List<String> comment(GitOpsFixture fx, Path repo, String rev, String file, int line) throws Exception {
		List<String> calls = new ArrayList<>();
		DiffCommentAdder adder = new DiffCommentAdder() {
			public boolean addCommentAt(Integer position, int oldLine, int newLine, PatchLineSide side) {
				calls.add(position + ":" + oldLine + ":" + newLine + ":" + side);
				return true;
			}
		};
		try (RepositoryClient client = fx.createClientEnvironment(new FilePath(repo))) {
			adder.addComment(ObjectIds.parseId(GitOpsFixture.git(repo, "rev-parse", rev)), FsPath.fromPath(file), line - 1, false, client);
		}
		return calls;
	}

	@Test
	void reviewCommentFindsItsLineInTheCommitDiff() throws Exception {
		GitOpsFixture fx = new GitOpsFixture();
		Path repo = GitOpsFixture.repo(dir, "w");
		StringBuilder thirty = new StringBuilder();
		for (int i = 1; i <= 30; i++) {
			thirty.append(i).append('\n');
		}
		GitOpsFixture.write(repo, "0.txt", thirty.toString());
		GitOpsFixture.write(repo, "b.txt", "1\n2\n3\n4\n5\n6\n7\n8\n9\n10\n");
		GitOpsFixture.commit(repo, "second");
		GitOpsFixture.write(repo, "0.txt", thirty.toString().replace("25\n", "XXV\n"));
		GitOpsFixture.write(repo, "b.txt", "1\n2\n3\n4\n5\n6\n7\nEIGHT\n9\n10\n");
		GitOpsFixture.commit(repo, "third");
		GitOpsFixture.write(repo, "a.txt", "uncommitted\n");

		// the changed line sits in the hunk; lines before the hunk of the second file map by offset
		assertEquals(List.of("5:8:8:TO"), comment(fx, repo, "HEAD", "b.txt", 8));
		assertEquals(List.of("null:4:4:COMMON"), comment(fx, repo, "HEAD", "b.txt", 4));
		assertEquals(List.of("null:1:1:COMMON"), comment(fx, repo, "HEAD", "b.txt", 1));
		// a root commit is diffed against nothing, not against the working tree
		assertEquals(List.of("1:-1:1:TO"), comment(fx, repo, "HEAD~2", "a.txt", 1));
	}

	private String write(String name, String text) throws Exception {
		Files.writeString(dir.resolve(name), text);
		return name;
	}
}
