package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Maps between side indexes of a diff chunk and row indexes within the chunk, where a row may hold
 * a line on one side only.
 */
public class DiffIndexMap {
  private final int startA;
  private final int startB;
  private final int[] matchedA;
  private final int[] matchedB;
  private final int[] positionsA;
  private final int[] positionsB;

  public static DiffIndexMap create(@NotNull DiffChunk chunk) {
    final int startA = chunk.getLeftStart();
    final int endA = chunk.getLeftEnd();
    // Inclusive bounds, so a side with end = start - 1 has length 0; start 10, end 12 gives length
    // 3.
    final int lengthA = endA - startA + 1;
    final int startB = chunk.getRightStart();
    final int endB = chunk.getRightEnd();
    final int lengthB = endB - startB + 1;
    final int[] matchedA = new int[lengthA];
    final int[] matchedB = new int[lengthB];
    final int chunkLength = chunk.getLength();
    final int[] positionsA = new int[chunkLength];
    final int[] positionsB = new int[chunkLength];
    final String[] chunkLeftLines = chunk.getLeftLines();
    final String[] chunkRightLines = chunk.getRightLines();
    int a = 0;
    int b = 0;
    // a and b count the non-null lines seen so far on each side, so each row records the next side
    // index before its own line is counted.
    for (int i = 0; i < chunkLength; i++) {
      // side index reached at this chunk row, clamped to the side's last index
      positionsA[i] = Math.min(endA, startA + a);
      positionsB[i] = Math.min(endB, startB + b);
      if (chunkLeftLines[i] != null) {
        matchedA[a++] = i;
      }
      if (chunkRightLines[i] != null) {
        matchedB[b++] = i;
      }
    }
    // Every side line must appear exactly once among the chunk rows, otherwise matchedA or
    // matchedB would be partly unfilled.
    Assertions.assertTrue(a == lengthA);
    Assertions.assertTrue(b == lengthB);
    // The last row must reach the side's end unless that side is empty; this also needs
    // chunkLength >= 1, or the index here is out of range.
    Assertions.assertTrue(positionsA[chunkLength - 1] == endA || endA < startA);
    Assertions.assertTrue(positionsB[chunkLength - 1] == endB || endB < startB);
    return new DiffIndexMap(startA, startB, matchedA, matchedB, positionsA, positionsB);
  }

  private DiffIndexMap(int startA, int startB,
                       int[] matchedA, int[] matchedB,
                       int[] positionsA, int[] positionsB) {
    this.startA = startA;
    this.startB = startB;
    this.matchedA = matchedA;
    this.matchedB = matchedB;
    this.positionsA = positionsA;
    this.positionsB = positionsB;
  }

  /**
   * Returns the chunk index for the given A index.
   */
  public int toIndexA(int aIndex) {
    // aIndex must lie in [startA, endA]; anything else throws ArrayIndexOutOfBoundsException.
    return matchedA[aIndex - startA];
  }

  /**
   * Returns the chunk index for the given B index.
   */
  public int toIndexB(int bIndex) {
    return matchedB[bIndex - startB];
  }

  /**
   * Returns the A index at the given chunk index.
   */
  public int positionInA(int i) {
    // Rows where side A has no line report the next A index, clamped to endA.
    return positionsA[i];
  }

  /**
   * Returns the B index at the given chunk index.
   */
  public int positionInB(int i) {
    return positionsB[i];
  }
}
