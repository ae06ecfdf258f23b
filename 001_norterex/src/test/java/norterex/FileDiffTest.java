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
