package norterex;

/**
 * Diff input over two arrays of symbol ids, which are equal exactly where the elements are.
 *
 * @see LineDiffSequences
 * @see NormalizedLineComparison
 */
public class IndexedSequencePair implements HashedInput {

  private final int[] hashes1;
  private final int[] hashes2;
  private final int symbolCount;

  /**
   * Every id must lie in 0..symbolCount-1.
   */
  public IndexedSequencePair(int[] hashes1, int[] hashes2, int symbolCount) {
    this.hashes1 = hashes1;
    this.hashes2 = hashes2;
    this.symbolCount = symbolCount;
  }

  @Override
  public int getLength1() {
    return hashes1.length;
  }

  @Override
  public int getLength2() {
    return hashes2.length;
  }

  @Override
  public boolean equalAt(int index1, int index2) {
    return hashes1[index1] == hashes2[index2];
  }

  @Override
  public int getSymbolCount() {
    return symbolCount;
  }

  @Override
  public int getFirstHash(int index) {
    return hashes1[index];
  }

  @Override
  public int getSecondHash(int index) {
    return hashes2[index];
  }
}
