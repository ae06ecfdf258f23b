package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Adds chunks for differing lines in the gaps between given chunks.
 *
 * @see Chunk
 */
final class DifferenceFiller {

  /**
   * Adds chunks for the lines that differ in the gaps between the given chunks.
   *
   * @param iterables the given chunks
   * @param lines1 the first document
   * @param lines2 the second document
   * @param skipWhitespaceFilter the whitespace filter
   * @return the given chunks plus the chunks found in the gaps
   */
  @NotNull
  public static List fillGaps(
      @NotNull List iterables,
      @NotNull TextLines lines1,
      @NotNull TextLines lines2,
      @NotNull WhitespaceNormalizer skipWhitespaceFilter) {

    // -1 makes the first gap begin at line 0 on both sides.
    int lastEnd1 = -1;
    int lastEnd2 = -1;
    List result = new ArrayList<>();

    // Check every gap before a chunk.
    for (Chunk chunk : (List<Chunk>) iterables) {
      int start1 = chunk.getStart1();
      int start2 = chunk.getStart2();

      // A gap on the left must be mirrored by a gap on the right; gaps are assumed to be equally
      // long on both sides.
      if (lastEnd1 + 1 < start1) {
        Assertions.assertTrue(lastEnd2 + 1 < start2);
        result.addAll(
            createGapChunks(lines1, lastEnd1 + 1, start1 - 1, lines2, lastEnd2 + 1, start2 - 1, skipWhitespaceFilter));
      }

      // Add the given chunk.
      result.add(chunk);
      // Chunks must arrive sorted and non-overlapping, or the gap arithmetic goes negative.
      lastEnd1 = chunk.getEnd1();
      lastEnd2 = chunk.getEnd2();
    }

    // Check the gap after the last chunk.
    if (lastEnd1 < lines1.size() - 1) {
      Assertions.assertTrue(lastEnd2 < lines2.size() - 1);
      result.addAll(
          createGapChunks(
              lines1,
              lastEnd1 + 1,
              lines1.size() - 1,
              lines2,
              lastEnd2 + 1,
              lines2.size() - 1,
              skipWhitespaceFilter));
    }

    // Given chunks and gap chunks come out interleaved in document order.
    return result;
  }

  /**
   * Checks whether two already-aligned gap lines differ.
   *
   * @param lines1 the first document
   * @param i the first index
   * @param lines2 the second document
   * @param i2 the second index
   * @param skipWhitespaceFilter the whitespace filter
   * @return true if the lines differ
   */
  private static boolean linesDiffer(
      @NotNull TextLines lines1,
      int i,
      @NotNull TextLines lines2,
      int i2,
      @NotNull WhitespaceNormalizer skipWhitespaceFilter) {

    // Out-of-range indices count as equal lines, so they never start a chunk.
    if (i < 0 || i2 < 0 || i >= lines1.size() || i2 >= lines2.size()) return false;

    return !skipWhitespaceFilter.equalsNormalized(
        lines1.getLine(i),
        lines2.getLine(i2));
  }

  /**
   * Splits one gap into chunks of contiguous differing lines.
   *
   * @param lines1 the first document
   * @param start1 the first start
   * @param end1 the first end
   * @param lines2 the second document
   * @param start2 the second start
   * @param end2 the second end
   * @param skipWhitespaceFilter the whitespace filter
   * @return the changed chunks within the gap
   */
  @NotNull
  private static List createGapChunks(
      @NotNull TextLines lines1,
      int start1,
      int end1,
      @NotNull TextLines lines2,
      int start2,
      int end2,
      @NotNull WhitespaceNormalizer skipWhitespaceFilter) {

    // Both sides of a gap are walked in lockstep, so they must have equal length.
    Assertions.assertTrue(end1 - start1 == end2 - start2);

    List chunks = new ArrayList<>();
    int startIndex = -1;
    int endIndex = -1;
    for (int index = start1, otherIndex = start2; index <= end1; index++, otherIndex++) {
      // Extend the current run of differing lines; close it at a matching line or at the end.
      if (linesDiffer(lines1, index, lines2, otherIndex, skipWhitespaceFilter)) {
        if (startIndex == -1) {
          startIndex = index;
        }
        endIndex = index;
        // A differing last line falls through so the open run still gets closed.
        if (index < end1) {
          continue;
        }
      }
      if (startIndex != -1) {
        // Maps the run back to the right side; e.g. gap starts 10/20, run 12..13 closed at index
        // 14 gives right 22..23.
        int start2New = otherIndex - (index - startIndex);
        int end2New = start2New + (endIndex - startIndex);
        if (startIndex <= endIndex || start2New <= end2New) {
          chunks.add(new Chunk("different", startIndex, endIndex, start2New, end2New));
        }
        startIndex = -1;
      }
    }

    return chunks;
  }

}
