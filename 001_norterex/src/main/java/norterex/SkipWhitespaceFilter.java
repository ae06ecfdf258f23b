package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Ignores whitespace while segmenting words.
 *
 * @see WordFinder
 */
public final class SkipWhitespaceFilter implements WordFinder {

  /**
   * Whether a range is blank.
   *
   * @param text the text
   * @param start the start index
   * @param end the end index
   * @return true if the range is blank
   */
  public static boolean isBlank(String text, int start, int end) {
    for (int i = start; i < end; i++) {
      if (!isBlankChar(text.charAt(i))) {
        return false;
      }
    }
    return true;
  }

  /**
   * Whether the text is blank.
   *
   * @param text the text
   * @return true if the text is blank
   */
  public static boolean isBlank(String text) {
    // An empty string is blank.
    return isBlank(text, 0, text.length());
  }

  /**
   * Checks whether the character is blank.
   *
   * @param c the character
   * @return true if the character is blank
   */
  public static boolean isBlankChar(char c) {
    // CR and LF are not blank, so a line with only a line ending is not blank here.
    return Character.isWhitespace(c) && c != '\n' && c != '\r';
  }

  /**
   * The base word finder.
   */
  private final WordFinder delegate;

  /**
   * Creates a filter around the delegate finder.
   *
   * @param delegate the base word finder
   */
  public SkipWhitespaceFilter(WordFinder delegate) {
    this.delegate = delegate;
  }

  /**
   * Finds words and removes tokens referring to whitespace.
   *
   * @param s the text
   * @param start the start index
   * @return the segments, or {@code null} if the delegate found none
   */
  @Nullable
  @Override
  public WordSegments find(@NotNull String s, int start) {
    WordSegments segments = delegate.find(s, start);
    // A null result from the delegate passes through unchanged.
    if (segments == null) return null;

    IntList starts = new IntList(segments.getCount());
    IntList ends = new IntList(segments.getCount());
    // The collector is expected to copy only non-whitespace token ranges into starts and ends.
    segments.forEachToken(new RangeCollector(this, starts, ends));
    // The result refers to the original text with the filtered token boundaries.
    return new WordSegments(s, starts.toArray(), ends.toArray());
  }

  @Override
  public String toString() {
    return "skip-whitespace";
  }

}
