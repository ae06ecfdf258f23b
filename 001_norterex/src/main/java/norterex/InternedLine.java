package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Stores one unique line and its interning count.
 *
 * @see LineInterner
 * @see WhitespaceNormalizer
 */
final class InternedLine {

  /**
   * The whitespace normalizer.
   */
  private final WhitespaceNormalizer normalizer;

  /**
   * The backing text.
   */
  private String text;

  /**
   * The normalized hash code.
   */
  private int hash;

  /**
   * The start in the text.
   */
  private int start;

  /**
   * The end in the text.
   */
  private int end;

  /**
   * The identifier.
   */
  int id;

  /**
   * The occurrence count.
   */
  int count;

  /**
   * Creates a mutable lookup key.
   *
   * @param normalizer the whitespace normalizer
   */
  protected InternedLine(@NotNull WhitespaceNormalizer normalizer) {
    // This form is for a reusable lookup key; its fields stay unset until setText is called.
    this.normalizer = normalizer;
  }

  /**
   * Creates an interned line for a text range.
   *
   * @param text the text
   * @param start the start in the text
   * @param end the end in the text
   * @param normalizer the whitespace normalizer
   */
  protected InternedLine(@NotNull String text, int start, int end, @NotNull WhitespaceNormalizer normalizer) {
    this.normalizer = normalizer;
    setText(text, start, end);
  }

  @Override
  public boolean equals(Object o) {
    // An exact class match keeps equality symmetric for the map.
    if (o == null || o.getClass() != this.getClass()) return false;

    InternedLine other = (InternedLine) o;
    // Cheap hash check first; equal hashes still need a full normalized comparison.
    if (other.hash != hash) return false;

    return normalizer.rangeEquals(text, start, end, other.text, other.start, other.end);
  }

  @Override
  public int hashCode() {
    return hash;
  }

  /**
   * Sets the text range used by the key or line.
   *
   * @param text the backing text
   * @param start the start index
   * @param end the end index
   */
  void setText(@NotNull String text, int start, int end) {
    this.text = text;
    // The hash is taken over the normalized range so it agrees with rangeEquals; setting new text
    // while the object is a map key would break lookup.
    this.hash = normalizer.hashRange(text, start, end);
    this.start = start;
    this.end = end;
  }

}
