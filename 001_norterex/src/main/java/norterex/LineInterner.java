package norterex;

import java.util.HashMap;
import java.util.Map;

/**
 * Interns lines by content so later line comparisons can use compact identifiers.
 *
 * @see InternedLine
 */
public final class LineInterner {

  /**
   * Existing interned lines, each stored as its own key.
   */
  private final Map interned = new HashMap<>();

  /**
   * The normalizer used to compare lines.
   */
  private final WhitespaceNormalizer normalizer;

  /**
   * The reusable lookup key.
   */
  private final InternedLine lookupKey;

  /**
   * The next identifier for a new unique line.
   */
  private int nextId;

  /**
   * Creates an interner with the given normalizer.
   *
   * @param normalizer the whitespace normalizer
   */
  public LineInterner(WhitespaceNormalizer normalizer) {
    this.normalizer = normalizer;
    lookupKey = new InternedLine(normalizer);
  }

  /**
   * Interns one line and returns its identifier.
   *
   * @param s the text
   * @param start the start in s
   * @param end the end in s
   * @return the line identifier
   */
  public int intern(String s, int start, int end) {
    // One mutable key is reused for lookups so a probe allocates no new object.
    lookupKey.setText(s, start, end);
    InternedLine existing = (InternedLine) interned.get(lookupKey);
    if (existing == null) {
      // Ids run from 0 upward in first-seen order, so size() equals the number of distinct lines.
      Assertions.assertTrue(nextId < Integer.MAX_VALUE);
      // A fresh entry is stored; the reused lookup key must never enter the map, since its content
      // changes on the next call.
      InternedLine line = new InternedLine(s, start, end, normalizer);
      line.id = nextId;
      interned.put(line, line);
      nextId += 1;
      existing = line;
    }
    else {
      Assertions.assertTrue(existing != lookupKey);
      Assertions.assertTrue(existing.count < Integer.MAX_VALUE);
      // Repeat occurrences only raise the count; the id stays the same.
      existing.count += 1;
    }

    return existing.id;
  }

  /**
   * Returns the number of unique interned lines.
   *
   * @return the unique line count
   */
  public int size() {
    return nextId;
  }

}
