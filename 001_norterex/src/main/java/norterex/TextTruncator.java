package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Shortens texts for labels, preferring to cut at a word boundary.
 */
final class TextTruncator {
  private TextTruncator() {
  }

  /**
   * A text longer than maxLength is cut at the last space between minLength and maxLength, or at
   * minLength when there is none, and ends with "...".
   */
  @NotNull
  static String truncate(@NotNull String text, int minLength, int maxLength) {
    if (text.length() <= maxLength) {
      return text;
    }
    // Finds a space at or before maxLength; with min 10, max 20 and a space at 15, a 30-character
    // text gives its first 15 characters plus "...". The result can exceed maxLength by the three
    // dots.
    int end = text.lastIndexOf(' ', maxLength);
    // Also covers -1, when there is no space at all.
    if (end < minLength) {
      end = minLength;
    }
    return text.substring(0, end).trim() + "...";
  }
}
