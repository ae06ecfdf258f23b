package norterex;

/**
 * @see EditQuery
 * @see Sequence
 */
public final class StringPairComparison implements Sequence, EditQuery {

  /**
   * The left sequence.
   */
  private final String left;

  /**
   * The right sequence.
   */
  private final String right;

  /**
   * Creates a comparison between two character sequences.
   *
   * @param left the left text
   * @param right the right text
   */
  public StringPairComparison(String left, String right) {
    this.left = left;
    this.right = right;
  }

  @Override
  public int getLength1() {
    return left.length();
  }

  @Override
  public int getLength2() {
    return right.length();
  }

  /**
   * Checks whether the characters at the given indices are equal.
   *
   * @param i the left character index
   * @param i1 the right character index
   * @return true if the characters are equal
   */
  @Override
  public boolean equalAt(int i, int i1) {
    // Indices are character positions; out-of-range values throw from charAt.
    return left.charAt(i) == right.charAt(i1);
  }

  @Override
  public boolean isInsertion(int i, int i1) {
    // Insertion here means equal characters across sides.
    return equalAt(i, i1);
  }

  @Override
  public boolean isDeletion(int i, int i1) {
    // Compares two positions within the left text only.
    return left.charAt(i) == left.charAt(i1);
  }

  @Override
  public boolean isChange(int i, int i1) {
    // Compares two positions within the right text only.
    return right.charAt(i) == right.charAt(i1);
  }

  @Override
  public int getLeftCount() {
    return left.length();
  }

  @Override
  public int getRightCount() {
    return right.length();
  }

}
