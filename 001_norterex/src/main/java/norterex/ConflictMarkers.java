/*
 * Recognises merge conflict markers, both in decoded text lines through StringMatcherPolicy and at
 * the very start of raw byte data. One shared instance serves all callers.
 */
package norterex;

import java.nio.charset.StandardCharsets;

public final class ConflictMarkers
  implements StringMatcherPolicy
{
  /**
   * The constructor is private, so this is the only instance.
   */
  public static final ConflictMarkers INSTANCE = new ConflictMarkers();
  private static final byte[] openMarker = "<<<<<<< ".getBytes(StandardCharsets.UTF_8);
  private static final byte[] separatorMarker = "=======".getBytes(StandardCharsets.UTF_8);
  private static final byte[] closeMarker = ">>>>>>> ".getBytes(StandardCharsets.UTF_8);

  private ConflictMarkers() {
  }

  /**
   * Only the beginning of the array is checked, not later lines. For example, data beginning
   * "=======" matches, but data with the separator after a first line of text does not.
   */
  public static boolean containsMarker(byte[] data) {
    return (INSTANCE.startsWithOpenMarker(data)) || (INSTANCE.startsWithSeparator(data)) || (INSTANCE.startsWithCloseMarker(data));
  }

  @Override
  public boolean isOpenMarker(String line)
  {
    // The open and close markers need the trailing space, so a bare "<<<<<<<" line matches neither
    // check.
    return line.startsWith("<<<<<<< ");
  }

  @Override
  public boolean isSeparator(String line)
  {
    // A separator line must match exactly, whereas the byte check accepts any data that merely
    // starts with these seven characters.
    return line.equals("=======");
  }

  @Override
  public boolean isCloseMarker(String line)
  {
    return line.startsWith(">>>>>>> ");
  }

  private boolean startsWithOpenMarker(byte[] data)
  {
    return startsWith(data, openMarker);
  }

  private boolean startsWithSeparator(byte[] data) {
    return startsWith(data, separatorMarker);
  }

  private boolean startsWithCloseMarker(byte[] data) {
    return startsWith(data, closeMarker);
  }

  private static boolean startsWith(byte[] data, byte[] prefixBytes)
  {
    // Data shorter than the prefix cannot match, e.g. three bytes against the eight-byte open
    // marker; this check also keeps the loop inside the array.
    if (prefixBytes.length > data.length) {
      return false;
    }
    for (int i = 0; i < prefixBytes.length; i++) {
      if (data[i] != prefixBytes[i]) {
        return false;
      }
    }
    return true;
  }
}
