package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Normalizes lines before comparison.
 *
 * @see SkipWhitespaceFilter
 */
public final class WhitespaceNormalizer {

  /**
   * Whether leading spaces should be ignored.
   */
  private final boolean ignoreLeadingSpace;

  /**
   * Whether trailing spaces should be ignored.
   */
  private final boolean ignoreTrailingSpace;

  /**
   * Whether comparisons should ignore case.
   */
  private final boolean ignoreCase;

  /**
   * Whether trailing line endings should be normalized.
   */
  private final boolean ignoreLineEndings;

  /**
   * Creates a normalizer with the selected options.
   *
   * @param ignoreLeadingSpace whether to ignore leading spaces
   * @param ignoreTrailingSpace whether to ignore trailing spaces
   * @param ignoreCase whether to ignore case
   * @param ignoreLineEndings whether to normalize final line endings
   */
  public WhitespaceNormalizer(boolean ignoreLeadingSpace, boolean ignoreTrailingSpace,
                              boolean ignoreCase, boolean ignoreLineEndings) {
    this.ignoreLeadingSpace = ignoreLeadingSpace;
    this.ignoreTrailingSpace = ignoreTrailingSpace;
    this.ignoreCase = ignoreCase;
    this.ignoreLineEndings = ignoreLineEndings;
  }

  /**
   * Applies whitespace normalization to one string.
   *
   * @param s the text
   * @return the normalized text
   */
  public String normalize(String s) {
    // Space handling runs before case folding and line-ending handling.
    if (ignoreLeadingSpace || ignoreTrailingSpace) s = collapseSpaces(s, ignoreLeadingSpace, ignoreTrailingSpace);

    if (ignoreCase) s = s.toLowerCase();

    if (ignoreLineEndings) {
      int end = s.length();
      boolean lastCR = false;
      boolean lastLF = false;
      // Removes at most one CR and one LF from the end, in either order; a second of either trips
      // the assertion.
      while (end > 0) {
        char c = s.charAt(end - 1);
        if (c == '\r') {
          Assertions.assertTrue(!lastCR);
          lastCR = true;
        }
        else if (c == '\n') {
          Assertions.assertTrue(!lastLF);
          lastLF = true;
        }
        else {
          break;
        }

        end--;
      }

      // A line ending that contains a CR is replaced by a single LF.
      if (lastCR) s = s.substring(0, end) + '\n';
    }

    return s;
  }

  /**
   * Hashes the normalized form of one range.
   *
   * @param s the text
   * @param start the start in s
   * @param end the end in s
   * @return the normalized hash code
   */
  public int hashRange(String s, int start, int end) {
    // With any option enabled the range is normalized into a new string and hashed from 0.
    if (ignoreLeadingSpace || ignoreTrailingSpace || ignoreCase || ignoreLineEndings) {
      s = normalize(s.substring(start, end));
      start = 0;
      end = s.length();
    }

    int hash = 0;
    for (int i = start; i < end; i++) {
      char c = s.charAt(i);
      // The same polynomial as String.hashCode over the range, e.g. "ab" gives 31*97+98 = 3105.
      hash = 31 * hash + c;
    }

    return hash;
  }

  /**
   * Checks whether two ranges are equal after normalization.
   *
   * @param content1 the first text
   * @param start1 the first start
   * @param end1 the first end
   * @param content2 the second text
   * @param start2 the second start
   * @param end2 the second end
   * @return true if the ranges are equal after normalization
   */
  public boolean rangeEquals(String content1, int start1, int end1, String content2, int start2, int end2) {
    // Normalization matches hashRange, so equal ranges always have equal hashes.
    if (ignoreLeadingSpace || ignoreTrailingSpace || ignoreCase || ignoreLineEndings) {
      content1 = normalize(content1.substring(start1, end1));
      content2 = normalize(content2.substring(start2, end2));
      start1 = 0;
      end1 = content1.length();
      start2 = 0;
      end2 = content2.length();
    }

    int len = end1 - start1;
    if (len != end2 - start2) return false;

    for (int i = 0; i < len; i++) {
      char c1 = content1.charAt(start1 + i);
      char c2 = content2.charAt(start2 + i);
      if (c1 != c2) return false;
    }

    return true;
  }

  /**
   * Checks whether two strings are equal after normalization.
   *
   * @param a the first string
   * @param b the second string
   * @return true if both normalized strings are equal
   */
  public boolean equalsNormalized(String a, String b) {
    a = normalize(a);
    b = normalize(b);
    return a.equals(b);
  }

  /**
   * With {@code ignoreLeadingSpace}, each run of space-like characters becomes a single space; a leading run is
   * dropped if {@code ignoreTrailingSpace} is also set, and a trailing run is dropped only then.
   * With only {@code ignoreTrailingSpace}, the text is trimmed to its first and last non-space character.
   * Linebreaks at the end are preserved in original form, after the collapsed text, so space
   * before them counts as trailing.
   *
   * @param text the text
   * @param ignoreLeadingSpace whether to collapse space runs
   * @param ignoreTrailingSpace whether to drop outer space runs
   * @return string
   */
  @NotNull
  private static String collapseSpaces(@NotNull String text, boolean ignoreLeadingSpace,
                                       boolean ignoreTrailingSpace) {
    int textEnd = text.length();
    while (textEnd > 0 && (text.charAt(textEnd - 1) == '\r' || text.charAt(textEnd - 1) == '\n')) textEnd--;
    String lineBreak = text.substring(textEnd);
    text = text.substring(0, textEnd);
    StringBuilder result = new StringBuilder(text.length());
    char c;
    boolean shouldBeReplaced = false;
    boolean isWhitespace;
    int firstWord = -1;
    int lastWord = -1;
    for (int i = 0; i < text.length(); i++) {
      c = text.charAt(i);
      isWhitespace = isIgnorableSpace(c);
      if (!isWhitespace) {
        if (firstWord == -1) firstWord = i;
        lastWord = i;
      }
      if (isWhitespace && ignoreLeadingSpace) {
        shouldBeReplaced = true;
      }
      else {
        if (shouldBeReplaced) {
          // With trailing-space removal also set, a leading run is dropped because nothing has
          // been appended yet.
          if (!ignoreTrailingSpace || result.length() > 0) {  // skip all leading WS if needed
            result.append(' '); // arbitrary whitespace units are transformed into one space
          }
          shouldBeReplaced = false;
        }
        result.append(c);
      }
    }

    // A trailing run becomes one space unless trailing space is ignored.
    if (shouldBeReplaced && !ignoreTrailingSpace) {
      result.append(' '); // arbitrary whitespace units are transformed into one space
    }
    String collapsed = result.toString();
    // Trims using indices of the original text; this is valid only because without collapsing,
    // result is the unchanged text.
    if (ignoreTrailingSpace && !ignoreLeadingSpace) {
      if (firstWord >= 0) {
        // substring(i, j + 1) fails when i: -1
        collapsed = collapsed.substring(firstWord, lastWord + 1);
      }
      else {
        collapsed = "";
      }
    }
    return collapsed + lineBreak;
  }

  /**
   * Checks whether the character is whitespace other than a line break.
   *
   * @param c the character
   * @return boolean
   */
  private static boolean isIgnorableSpace(char c) {
    // Line breaks are excluded so the line-ending normalization still sees them.
    return c != '\r' && c != '\n' && Character.isWhitespace(c);
  }

}
