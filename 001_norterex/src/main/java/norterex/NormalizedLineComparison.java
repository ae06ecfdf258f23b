/*
 * Compares two line lists after reducing every line to an integer id, so that lines equal under
 * the given normalizer share one id across both sides. The create method interns all lines of both
 * sides, then drops blank lines and lines holding only a curly brace. It hands the remaining ids
 * to the superclass as the sequences to compare. Each side also keeps an index map back to its
 * original lines and the ids of all its lines. The edit queries, counts and blank checks work on
 * original line indices.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * @see WhitespaceNormalizer
 * @see IndexedSequencePair
 */
public final class NormalizedLineComparison extends IndexedSequencePair implements EditQuery, LineSource {

  private final int[] leftIndices;
  private final int[] leftHashes;
  private final TextLines leftLines;

  private final int[] rightIndices;
  private final int[] rightHashes;
  private final TextLines rightLines;

  /**
   * The first array of each side holds ids of kept lines, the indices array maps kept positions to
   * original lines, and the hashes array holds every line's id. The id range passed up is the
   * larger maximum plus one; e.g. ids 0..4 give 5, and it is at least 1 for empty sides since
   * maxValue starts at 0.
   */
  private NormalizedLineComparison(int[] hashes1, int[] leftIndices, int[] leftHashes, TextLines leftLines,
                          int[] hashes2, int[] rightIndices, int[] rightHashes, TextLines rightLines) {
    super(hashes1, hashes2, Math.max(maxValue(hashes1), maxValue(hashes2)) + 1);
    this.leftIndices = leftIndices;
    this.leftHashes = leftHashes;
    this.leftLines = leftLines;
    this.rightIndices = rightIndices;
    this.rightHashes = rightHashes;
    this.rightLines = rightLines;
  }

  @Override
  public boolean isInsertion(int i, int i1) {
    // Ids come from one shared interner, so equal ids mean the two lines match after
    // normalization.
    return leftHashes[i] == rightHashes[i1];
  }

  @Override
  public boolean isDeletion(int i, int i1) {
    // Compares two lines of the left side with each other, not across sides.
    return leftHashes[i] == leftHashes[i1];
  }

  @Override
  public boolean isChange(int i, int i1) {
    return rightHashes[i] == rightHashes[i1];
  }

  @Override
  public String[] getFirstLines() {
    return normalizeLines(leftLines);
  }

  @Override
  public String[] getSecondLines() {
    return normalizeLines(rightLines);
  }

  @Override
  public int mapFirstIndex(int i) {
    return leftIndices[i];
  }

  @Override
  public int mapSecondIndex(int i) {
    return rightIndices[i];
  }

  @Override
  public int getLeftCount() {
    // Counts every line, including the blank and brace lines left out of the compared sequences.
    return leftHashes.length;
  }

  @Override
  public int getRightCount() {
    return rightHashes.length;
  }

  /**
   * Checks whether a left line is empty.
   *
   * @param i the line index
   * @return true if the line is empty
   */
  public boolean isLeftBlank(int i) {
    return leftLines.getLine(i).isEmpty();
  }

  /**
   * Checks whether a right line is empty.
   *
   * @param i the line index
   * @return true if the line is empty
   */
  public boolean isRightBlank(int i) {
    return rightLines.getLine(i).isEmpty();
  }

  public boolean linesMatch(int i, int i1) {
    String line1 = leftLines.getLine(i);
    String line2 = rightLines.getLine(i1);
    // Only a pair that both trim to a closing brace needs exact equality, so indentation decides;
    // every other pair counts as a match.
    if (line1.trim().equals("}") && line2.trim().equals("}")) return Objects.equals(line1, line2);
    return true;
  }

  /**
   * Reduce the source lines to identifiers.
   *
   * @param lines the source lines
   * @param interner the interner
   * @return keys
   */
  @NotNull
  private static int[] internLines(@NotNull TextLines lines, LineInterner interner) {
    int[] result = new int[lines.size()];
    for (int i = 0; i < lines.size(); i++) {
      String content = lines.getLine(i);
      int id = interner.intern(content, 0, content.length());
      result[i] = id;
    }
    return result;
  }

  private static String[] normalizeLines(TextLines lines) {
    // Untagged lines keep whatever entry createStates put there.
    String[] result = SequenceDiffer.createStates(lines.size());
    for (int i = 0; i < lines.size(); i++) {
      String content = lines.getLine(i);
      String tag = classifyBlank(content);
      if (tag != null) {
        result[i] = tag;
      }
    }
    return result;
  }

  private static int maxValue(int[] values) {
    int result = 0;
    for (int value : values) result = Math.max(result, value);
    return result;
  }

  private static Pair uniqueLines(TextLines lines, int[] hashes) {
    IntList keptHashes = new IntList(hashes.length);
    IntList keptIndices = new IntList(hashes.length);

    // Keeps lines that classifyBlank leaves untagged; for "a", "", "b" this keeps two ids with
    // indices [0, 2].
    for (int i = 0; i < hashes.length; i++) {
      String content = lines.getLine(i);
      String tag = classifyBlank(content);
      if (tag == null) {
        keptHashes.add(hashes[i]);
        keptIndices.add(i);
      }
    }

    int[] hashArray = keptHashes.toArray();
    int[] indexArray = keptIndices.toArray();
    return new Pair(hashArray, indexArray);
  }

  /**
   * Returns a tag for blank lines and lone curly braces.
   *
   * @param content the line
   * @return the tag, or {@code null} for other lines
   */
  @Nullable
  private static String classifyBlank(String content) {
    // A null line is tagged like a blank one.
    if (content == null) return "whitespace";
    return switch (content.trim()) {
      case "" -> "whitespace";
      case "{" -> "curly-brace-open";
      case "}" -> "curly-brace-close";
      default -> null;
    };
  }

  public static NormalizedLineComparison create(@NotNull TextLines lines1, @NotNull TextLines lines2,
                                       @NotNull WhitespaceNormalizer normalizer) {
    LineInterner interner = new LineInterner(normalizer);

    // Both sides share one interner so ids are comparable across sides; left lines are interned
    // first and take the lowest new ids.
    int[] hashes1 = internLines(lines1, interner);
    int[] hashes2 = internLines(lines2, interner);

    Pair u = uniqueLines(lines1, hashes1);
    Pair u2 = uniqueLines(lines2, hashes2);

    // Pair.first holds the kept ids and Pair.second their original indices, in the constructor's
    // order.
    return new NormalizedLineComparison((int[]) u.first, (int[]) u.second, hashes1, lines1, (int[]) u2.first, (int[]) u2.second,
        hashes2, lines2);
  }

}
