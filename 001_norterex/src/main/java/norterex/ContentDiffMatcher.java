package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

/**
 * Diffs two versions of a file line by line and raises the shared flag once a removed or added
 * line matches the pattern; the changed lines are written to the given writer, prefixed with "-"
 * and "+".
 */
final class ContentDiffMatcher {
	private static final byte[] EOL = {'\n'};

	/**
	 * Decoded line texts, keyed by the line object, so a line is decoded only once.
	 */
	@NotNull private final Map<Line, String> decoded;
	@NotNull private final boolean[] matches;
	@NotNull private final Predicate pattern;

	ContentDiffMatcher(@NotNull Map<Line, String> decoded, @NotNull boolean[] matches, @NotNull Predicate pattern) {
		this.decoded = decoded;
		this.matches = matches;
		this.pattern = pattern;
	}

	public void compare(@NotNull InputStream oldStream, @NotNull InputStream newStream, @NotNull String charsetName, @NotNull Writer out) throws IOException {
		Charset charset = Charset.forName(charsetName);
		CompareResult result;
		try {
			result = LineComparison.compareStreams(oldStream, newStream, LineComparison.searchDepthExponent, EOL, ChunkPreference.lengthThenStart);
		}
		catch (DiffCancelledException e) {
			throw new IOException(e);
		}
		LineList oldLines = result.getFirst();
		LineList newLines = result.getSecond();
		for (Chunk chunk : (List<Chunk>) result.getMatches()) {
			// Ranges are inclusive; an empty side has its end before its start.
			if (chunk.getStart1() <= chunk.getEnd1()) {
				write(out, "-", oldLines, chunk.getStart1(), chunk.getEnd1(), charset);
				this.matches[0] |= LogGraphFilter.matchesRange(oldLines, chunk.getStart1(), chunk.getEnd1(), this.pattern);
			}
			if (chunk.getStart2() <= chunk.getEnd2()) {
				write(out, "+", newLines, chunk.getStart2(), chunk.getEnd2(), charset);
				this.matches[0] |= LogGraphFilter.matchesRange(newLines, chunk.getStart2(), chunk.getEnd2(), this.pattern);
			}
			// The first match decides, so the rest of the diff is not needed.
			if (this.matches[0]) {
				break;
			}
		}
		out.flush();
	}

	private void write(@NotNull Writer out, @NotNull String prefix, @NotNull LineList lines, int start, int end, @NotNull Charset charset) throws IOException {
		for (int lineNo = start; lineNo <= end; lineNo++) {
			Line line = lines.get(lineNo);
			String text = this.decoded.computeIfAbsent(line, l -> new String(l.getBytes(), charset));
			out.write(prefix);
			out.write(text);
			out.write('\n');
		}
	}
}
