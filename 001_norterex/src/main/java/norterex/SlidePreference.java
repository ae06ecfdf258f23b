package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Prefer the candidate chunk that remains in place when text slides.
 */
class SlidePreference implements ChunkPreference {

  /**
   * The line comparison.
   */
  private final NormalizedLineComparison comparison;

  /**
   * Creates a preference based on the comparison.
   *
   * @param comparison the line comparison
   */
  protected SlidePreference(NormalizedLineComparison comparison) {
    // Stored as given; every score and blank count reads lines through this comparison, so the
    // chunk indices must be valid for its left and right line lists.
    this.comparison = comparison;
  }

  /**
   * Tie-breaks in order: fewer matching neighbor lines, then more inner blank lines, then the
   * length-then-start preference.
   */
  @Override
  public boolean isBetter(@NotNull Chunk candidate, @NotNull Chunk existing, Chunk before, Chunk after) {
    // Prefer the chunk whose surroundings match fewer lines.
    int candidateScore = scoreShift(candidate, before, after);
    int existingScore = scoreShift(existing, before, after);
    if (candidateScore < existingScore) return true;
    if (candidateScore > existingScore) return false;

    // Prefer the chunk with more blank lines inside.
    int candidateBlankCount =
        countBlanks(candidate.getStart1(), candidate.getEnd1(), true) +
            countBlanks(candidate.getStart2(), candidate.getEnd2(), false);
    int existingBlankCount =
        countBlanks(existing.getStart1(), existing.getEnd1(), true) +
            countBlanks(existing.getStart2(), existing.getEnd2(), false);
    // More blank lines wins; leading and trailing blanks of each side are excluded by countBlanks.
    if (existingBlankCount < candidateBlankCount) return true;
    if (existingBlankCount > candidateBlankCount) return false;

    // Fall back to the default preference.
    return lengthThenStart.isBetter(candidate, existing, before, after);
  }

  /**
   * Counts matching lines between a chunk and its neighboring chunks.
   *
   * @param chunk the chunk
   * @param before the previous chunk
   * @param after the next chunk
   * @return the match count
   */
  private int scoreShift(Chunk chunk, Chunk before, Chunk after) {
    // Without a previous chunk the leading range starts at line 0 on each side.
    int before1 = before != null ? before.getEnd1() + 1 : 0;
    int before2 = before != null ? before.getEnd2() + 1 : 0;
    // Without a next chunk the trailing range runs to the last line of each side.
    int after1 = after != null ? after.getStart1() - 1 : comparison.getLeftCount() - 1;
    int after2 = after != null ? after.getStart2() - 1 : comparison.getRightCount() - 1;

    // Scores both the gap before the chunk and the gap after it; each pair of gap ranges must have
    // equal lengths or countMatches asserts.
    return countMatches(before1, chunk.getStart1() - 1, before2, chunk.getStart2() - 1)
        + countMatches(chunk.getEnd1() + 1, after1, chunk.getEnd2() + 1, after2);
  }

  /**
   * Counts matching line pairs in parallel ranges.
   *
   * @param start1 the first start
   * @param end1 the first end
   * @param start2 the second start
   * @param end2 the second end
   * @return the match count
   */
  private int countMatches(int start1, int end1, int start2, int end2) {
    // Inclusive bounds, so end = start - 1 gives an empty range with no comparisons.
    int leftLength = end1 - start1 + 1;
    int rightLength = end2 - start2 + 1;
    Assertions.assertTrue(leftLength == rightLength);
    int matches = 0;
    for (int i = 0; i < leftLength; i++) {
      matches += comparison.linesMatch(start1 + i, start2 + i) ? 1 : 0;
    }
    return matches;
  }

  /**
   * Counts blank lines inside a trimmed range.
   *
   * @param start the start index
   * @param end the end index
   * @param left whether the left side is used
   * @return the blank-line count
   */
  private int countBlanks(int start, int end, boolean left) {
    // Strips blank lines from both ends first, so only blanks between non-blank lines count; an
    // all-blank range yields 0.
    while (start <= end && (left ? comparison.isLeftBlank(start) : comparison.isRightBlank(start))) {
      start += 1;
    }
    while (start <= end && (left ? comparison.isLeftBlank(end) : comparison.isRightBlank(end))) {
      end -= 1;
    }

    int count = 0;
    for (int i = start; i <= end; i++) {
      count += (left ? comparison.isLeftBlank(i) : comparison.isRightBlank(i)) ? 1 : 0;
    }
    return count;
  }

}
