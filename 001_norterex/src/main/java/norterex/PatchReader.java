/*
 * Parses a unified-style patch from a stream and reports it to a PatchListener. parse buffers the
 * input, then alternates parseFile and parseHunks from the PatchParser base; the overridden hooks
 * handle file headers (createFileDiff), hunk headers (startHunk) and body lines (addLine). The
 * hooks share baseLine, fromCount and toCount, so a file header must come before its hunks and a
 * hunk header before its lines. On a parse failure the whole buffered patch is logged line by line
 * before the exception propagates.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.jetbrains.annotations.NotNull;

public final class PatchReader extends PatchParser<FsPath> {

  private static final Logger2 LOG = Log.getLogger("norterex.provider.patch");

  private final PatchListener listener;
  /**
   * Line after the current file header; addLine subtracts it so reported line numbers count from
   * there.
   */
  private int baseLine;
  /**
   * Running old and new line numbers within the current hunk, seeded by startHunk and advanced by
   * addLine.
   */
  private int fromCount;
  private int toCount;

  public PatchReader(PatchListener listener) {
    this.listener = listener;
  }

  @Override
  protected FsPath createFileDiff(String from, String to, String index,
                                  String size, int line) throws IOException {
    this.baseLine = line + 1;
    // Only the "a/" and "b/" prefixes are accepted, and the new path wins when both are present;
    // from "a/x" and to "/dev/null" yields "x".
    String sub1 = from.startsWith("a/") ? from.substring(2) : null;
    String sub2 = to.startsWith("b/") ? to.substring(2) : null;
    // A pair with neither prefix cannot name a file, so the whole parse fails here.
    if ((sub1 == null) && (sub2 == null)) {
      throw new IOException("Invalid paths (both are null)");
    }
    String path = sub2 != null ? sub2 : sub1;
    return FsPath.fromPath(path);
  }

  /**
   * No-newline markers produce no listener call.
   */
  @Override
  protected void markNoNewline(FsPath file, int line) {
  }

  @Override
  protected void addLine(FsPath file, DiffLine diff, int line) throws IOException {
    line -= baseLine;
    boolean old = diff.isInOld();
    boolean neo = diff.isInNew();
    // Counters advance before reporting, so each line gets its own number on every side it belongs
    // to.
    if (old) fromCount++;
    if (neo) toCount++;
    PatchLineSide side;
    // A line on neither side is still reported as COMMON but advances neither counter.
    if (old && neo) side = PatchLineSide.COMMON;
    else if (old) side = PatchLineSide.FROM;
    else if (neo) side = PatchLineSide.TO;
    else side = PatchLineSide.COMMON;
    // The running counters are passed as beginOld and beginNew, so for a removed line only the old
    // number is new and the new one repeats the last value.
    listener.onChangedLine(file, line, fromCount, toCount, diff.getText(), side);
  }

  @NotNull
  @Override
  protected FsPath startHunk(FsPath file, Pair range, int line) throws IOException {
    // The casts expect HunkRange values in the pair; anything else fails with ClassCastException.
    HunkRange oldRange = (HunkRange) range.first;
    HunkRange newRange = (HunkRange) range.second;
    // Counters start one below the hunk start, so the first counted line gets the start itself,
    // e.g. "@@ -5" makes the first old line 5. The listener gets the hunk's own range.
    fromCount = oldRange.getStart() - 1;
    toCount = newRange.getStart() - 1;
    listener.onCommonLines(
      file, oldRange.getStart(), oldRange.getEnd(),
      newRange.getStart(), newRange.getEnd());
    return file;
  }

  public void parse(InputStream input) throws IOException {
    // The whole input is buffered so it can be read a second time for logging if parsing fails.
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    FileUtils2.copyStream(input, buffer);
    try {
      PushbackLineReader reader = new PushbackLineReader(createReader(buffer));
      FsPath file = parseFile(reader);
      // parseFile returns null at end of input; each file's hunks are consumed before the next
      // header is looked for.
      while (file != null) {
        parseHunks(file, reader);
        file = parseFile(reader);
      }
    } catch (IOException ex) {
      // Log the whole patch with line numbers to help diagnosing the parse failure
      CountingLineReader reader = createReader(buffer);
      String s = reader.readLine();
      while (s != null) {
        LOG.warn(reader.getLineCount() + ":" + s);
        s = reader.readLine();
      }
      // The same exception is rethrown after logging, so callers still see the failure.
      throw ex;
    }
  }

  private CountingLineReader createReader(ByteArrayOutputStream buffer) {
    // Each call wraps a fresh copy of the buffered bytes, decoded with the platform default
    // charset, so the logging reader starts again from the first line.
    return new CountingLineReader(new LineReader(new InputStreamReader(
      new ByteArrayInputStream(buffer.toByteArray())),
      false, 128, false));
  }

}
