package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileDiffTest {

	@TempDir
	Path dir;

	static TextLines lines(String text) throws Exception {
		FileComparisonDetails d = FileComparisonDetails.loadComparison(in -> new InputStreamReader(in, StandardCharsets.UTF_8),
				InputStreamSource.fromBytes(text.getBytes(StandardCharsets.UTF_8)), null, null, false, 0, Flag.NONE);
		return new TextComparisonOptions(d.getLines(), d.isFileInfoPresent(), d.isReadFailed(), !d.isSourceAvailable(), d.getContentStatus()).getLines();
	}

	static String hunks(List<Chunk> chunks) {
		StringBuilder b = new StringBuilder();
		for (Chunk c : chunks) {
			int l1 = c.getEnd1() - c.getStart1() + 1, l2 = c.getEnd2() - c.getStart2() + 1;
			b.append("@@ -").append(l1 == 0 ? c.getStart1() : c.getStart1() + 1).append(l1 == 1 ? "" : "," + l1)
			 .append(" +").append(l2 == 0 ? c.getStart2() : c.getStart2() + 1).append(l2 == 1 ? "" : "," + l2).append(" @@\n");
		}
		return b.toString();
	}

	String gitHunks(String a, String b, String... opts) throws Exception {
		Files.writeString(dir.resolve("a"), a);
		Files.writeString(dir.resolve("b"), b);
		List<String> cmd = new ArrayList<>(List.of("git", "diff", "--no-index", "-U0"));
		cmd.addAll(List.of(opts));
		cmd.addAll(List.of("a", "b"));
		Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		p.waitFor();
		StringBuilder r = new StringBuilder();
		for (String l : out.split("\n")) if (l.startsWith("@@")) r.append(l, 0, l.indexOf(" @@") + 3).append("\n");
		return r.toString();
	}

	String diff(String a, String b, WhitespaceMode ws) throws Exception {
		CompareOptions2 options = new CompareOptions2(ws, false, false, false, WordDiffMode.ALPHA_NUMERIC, new CompareBlockBuildOptions(false, false));
		List<Chunk> chunks = BlockDiffer.of(lines(a), lines(b), options.toComparisonSettings(), false, false).buildBlocks();
		return hunks(chunks);
	}

	void check(String a, String b) throws Exception {
		System.out.println("NONE\n" + diff(a, b, WhitespaceMode.none) + "GIT\n" + gitHunks(a, b));
		System.out.println("LT\n" + diff(a, b, WhitespaceMode.leading_and_trailing) + "GIT -b\n" + gitHunks(a, b, "-b"));
		System.out.println("ALL\n" + diff(a, b, WhitespaceMode.all) + "GIT -w\n" + gitHunks(a, b, "-w"));
	}

	String inner(String a, String b, WhitespaceMode ws, WordDiffMode mode) throws Exception {
		CompareOptions2 options = new CompareOptions2(ws, false, false, false, mode, new CompareBlockBuildOptions(false, false));
		TextLines l = lines(a), r = lines(b);
		List<LineRange> ranges = BlockDiffer.of(l, r, options.toComparisonSettings(), false, false).getBlocks();
		Pair res = CompareBlockBuilder.compare(l, r, Language.None, ranges, options, true, CancellationChecker.NONE);
		List[] ld = new List[l.size()], rd = new List[r.size()];
		((DiffBlockApplier) res.second).applyTo((i, d) -> ld[i] = d, (i, d) -> rd[i] = d, l.size(), r.size());
		StringBuilder sb = new StringBuilder("ranges=" + res.first + "\n");
		for (int i = 0; i < l.size(); i++) if (ld[i] != null) sb.append("L" + i + " " + segs(l.getLine(i), ld[i]) + "\n");
		for (int i = 0; i < r.size(); i++) if (rd[i] != null) sb.append("R" + i + " " + segs(r.getLine(i), rd[i]) + "\n");
		return sb.toString();
	}

	static String segs(String line, List<?> segs) {
		StringBuilder sb = new StringBuilder();
		for (Object o : segs) { LaneSegment s = (LaneSegment) o; sb.append("[" + s.getStart() + "," + s.getEnd() + ")'" + line.substring(Math.min(s.getStart(), line.length()), Math.min(s.getEnd(), line.length())) + "' "); }
		return sb.toString();
	}

	@Test
	void innerLine() throws Exception {
		for (WordDiffMode m : new WordDiffMode[] {WordDiffMode.ALPHA_NUMERIC, WordDiffMode.CHARACTER, WordDiffMode.SYNTAX})
			for (WhitespaceMode ws : WhitespaceMode.values()) {
				System.out.println(m + " " + ws + "\n" + inner("a\nfoo bar baz\nc\n", "a\nfoo qux baz\nc\n", ws, m));
				System.out.println(m + " " + ws + "\n" + inner("a\nfoo  bar\nc\n", "a\nfoo bar \nc\n", ws, m));
			}
	}

	static String git(Path repo, String... args) throws Exception {
		List<String> cmd = new ArrayList<>(List.of("git", "-c", "user.name=T", "-c", "user.email=t@t", "-c", "commit.gpgsign=false"));
		cmd.addAll(List.of(args));
		Process p = new ProcessBuilder(cmd).directory(repo.toFile()).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(0, p.waitFor(), out);
		return out;
	}

	/** The commit's file changes as DeepGit's commit view gets them. */
	List<FileDiff> commitChanges(Path repo, String rev, WhitespaceMode ws) throws Exception {
		ConfigContext config = ConfigContext.of(dir.resolve("home").toString(), null);
		OriginPolicy policy = new OriginPolicy() {
			public FileContent create(Path path, TreeChecker checker) { return FileContent.create(path, this, config, repo.resolve(".git"), repo, checker); }
			public void recycle(FileContent content) { content.closeRepository(); }
			public TreeChecker createChecker(Path path, ShellScope scope) { return TreeChecker.DEFAULT; }
		};
		List<FileDiff> result = new ArrayList<>();
		CompareOptions2 options = new CompareOptions2(ws, false, false, false, WordDiffMode.ALPHA_NUMERIC, new CompareBlockBuildOptions(false, false));
		new ModificationsPopulator(new FilePath(repo), ObjectIds.parseId(git(repo, "rev-parse", rev).trim()), null, new ContentReaderConfig(options, StandardCharsets.UTF_8), policy,
				new ComparisonListener() {
					public void onBegin() {}
					public void onProgress(int progress) {}
					public void onComplete(List paths, List files) { result.addAll(paths); }
				}, () -> false, null).run2(Flag.NONE);
		return result;
	}

	@Test
	void commitFiles() throws Exception {
		Path repo = Files.createDirectories(dir.resolve("repo"));
		git(repo, "init", "-q", "-b", "main");
		Files.writeString(repo.resolve("m.txt"), "a\nb\nc\nd\n");
		Files.writeString(repo.resolve("d.txt"), "gone\n");
		Files.writeString(repo.resolve("r.txt"), "1\n2\n3\n4\n5\n6\n7\n8\n");
		Files.writeString(repo.resolve("w.txt"), "x y\nz\n");
		git(repo, "add", "-A"); git(repo, "commit", "-q", "-m", "c1");
		Files.writeString(repo.resolve("m.txt"), "a\nB\nc\nd\ne\n");
		Files.delete(repo.resolve("d.txt"));
		Files.delete(repo.resolve("r.txt"));
		Files.writeString(repo.resolve("s.txt"), "1\n2\n3\n4\n5\n6\n7\nEIGHT\n");
		Files.writeString(repo.resolve("w.txt"), "x  y \nz\n");
		Files.writeString(repo.resolve("e.txt"), "");
		Files.write(repo.resolve("bin.dat"), new byte[] {0, 1, 2, 0});
		git(repo, "add", "-A"); git(repo, "commit", "-q", "-m", "c2");
		for (FileDiff d : commitChanges(repo, "HEAD", WhitespaceMode.none))
			System.out.println("FD " + d + " type=" + d.getChangeType() + " from=" + d.getRenamedFrom() + " bin=" + d.isBinary() + " hunks=" + (d.getHunks() == null ? "null" : hunks(d.getHunks().getHunks()).replace("\n", ";")));
		System.out.println(git(repo, "show", "-M", "--name-status", "--format="));
		System.out.println(git(repo, "show", "-M", "-U0", "--format="));
		for (FileDiff d : commitChanges(repo, "HEAD", WhitespaceMode.leading_and_trailing))
			System.out.println("FDLT " + d + " hunks=" + (d.getHunks() == null ? "null" : hunks(d.getHunks().getHunks()).replace("\n", ";")));
		for (FileDiff d : commitChanges(repo, "HEAD~1", WhitespaceMode.none))
			System.out.println("FD1 " + d + " type=" + d.getChangeType() + " hunks=" + (d.getHunks() == null ? "null" : hunks(d.getHunks().getHunks()).replace("\n", ";")));
	}

	@Test
	void commentDiff() throws Exception {
		Path repo = GitOpsFixture.repo(dir, "c");
		GitOpsFixture.write(repo, "a.txt", "a\nb\nc\n");
		GitOpsFixture.commit(repo, "second");
		GitOpsFixture.write(repo, "a.txt", "dirty\n");
		GitOpsFixture fx = new GitOpsFixture();
		GitOpsFixture.write(repo, "a.txt", "1\n2\n3\n4\n5\n6\n7\n8\n9\n10\n");
		GitOpsFixture.commit(repo, "third");
		GitOpsFixture.write(repo, "a.txt", "1\n2\n3\n4\n5\n6\n7\nEIGHT\n9\n10\n");
		GitOpsFixture.commit(repo, "fourth");
		for (int pos : new int[] {0, 2, 3, 4, 7, 9}) {
			List<String> calls = new ArrayList<>();
			DiffCommentAdder adder = new DiffCommentAdder() {
				public boolean addCommentAt(Integer lineNumber, int oldLine, int newLine, DiffSide5 side) { calls.add(lineNumber + ":" + oldLine + ":" + newLine + ":" + side); return true; }
			};
			try (RepositoryClient client = fx.createClientEnvironment(new FilePath(repo))) {
				adder.addComment(ObjectIds.parseId(GitOpsFixture.git(repo, "rev-parse", "HEAD")), FsPath.fromPath("a.txt"), pos, false, client);
			} catch (GitException e) { calls.add(e.toString()); }
			System.out.println("CMT4 " + pos + " " + calls);
		}
		for (String rev : new String[] {"HEAD~2", "HEAD~3"}) {
			List<String> calls = new ArrayList<>();
			DiffCommentAdder adder = new DiffCommentAdder() {
				public boolean addCommentAt(Integer lineNumber, int oldLine, int newLine, DiffSide5 side) { calls.add(lineNumber + ":" + oldLine + ":" + newLine + ":" + side); return side != DiffSide5.COMMON; }
			};
			try (RepositoryClient client = fx.createClientEnvironment(new FilePath(repo))) {
				adder.addComment(ObjectIds.parseId(GitOpsFixture.git(repo, "rev-parse", rev)), FsPath.fromPath("a.txt"), 0, false, client);
			} catch (GitException e) { calls.add(e.toString()); }
			System.out.println("CMT " + rev + " " + calls);
		}
	}

	@Test
	void explore() throws Exception {
		check("a\nb\nc\nd\ne\n", "a\nB\nc\nd\ne\nf\n");
		check("a\nb\nc\nd\ne\n", "x\na\nc\nd\n");
		check("a\n  b\nc\nd e\n", "a\nb  \nc\nd  e\n");
		check("", "a\nb\n");
		check("a\nb\n", "");
		check("a\nb", "a\nb\n");
		check("a\r\nb\r\n", "a\nb\n");
	}
}
