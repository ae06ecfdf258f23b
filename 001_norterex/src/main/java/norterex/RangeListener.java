package norterex;

/**
 * Receives the ranges of a styled text in order: plain ranges, ranges with font flags, link ranges
 * and line markers. Offsets are character positions into the text, end exclusive; a line marker
 * gives its offset and the index of its line.
 */
interface RangeListener {
  /**
   * A plain range without font flags or a link.
   */
  void handleRange(int start, int end);

  void handleRangeFlags(int start, int end, boolean bold, boolean italic, boolean underline, boolean strikeout);

  /**
   * url is the link target for this range.
   */
  void handleNamedRange(int start, int end, String url);

  void handleSpan(int offset, int line);
}
