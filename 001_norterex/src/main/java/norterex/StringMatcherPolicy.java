package norterex;

/**
 * Recognizes the lines that open, separate and close a conflict block.
 */
public interface StringMatcherPolicy
{
  StringMatcherPolicy DEFAULT = ConflictMarkers.INSTANCE;

  /**
   * Each method sees a single line, so matching cannot depend on earlier lines.
   */
  boolean isOpenMarker(String line);

  boolean isSeparator(String line);

  boolean isCloseMarker(String line);
}
