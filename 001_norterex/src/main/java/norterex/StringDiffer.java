package norterex;

/**
 * Logs two strings as a common prefix, a changed middle and a common suffix at different log
 * levels.
 */
public class StringDiffer {
  /**
   * @return false if the strings are equal, or if {@code b} only inserts text and {@code deleteBefore} is not set
   */
  public static boolean diff(String a, String b, MessageSink logger, boolean deleteBefore) {
    if (a.equals(b)) {
      logger.trace(a);
      return false;
    }
    final int h = a.length(), n = b.length(), m = Math.min(h, n);
    // common prefix / suffix lengths of the two strings
    int prefixLength = StringUtils.commonPrefixLength(a, b), suffixLength = StringUtils.commonSuffixLength(a, b);
    boolean eq = true;
    /*
      it could happen that the prefix and suffix overlap, this is minimalized here
      We prefer having a capitalized word to begin the changed part
     */
    int overlap = prefixLength + suffixLength - m;
    if (overlap > 0) {
      suffixLength -= overlap;
      if (suffixLength > 0) {
        String source = h > n ? a : b;
        // Moves the cut back over lowercase letters to an uppercase one, so the changed part
        // starts with a capitalized word. Any other character stops the search.
        for (int z = 0; z <= overlap; ++z) {
          char c = source.charAt(source.length() - suffixLength - z);
          if (isUpper(c)) {
            if (z > 0) {
              prefixLength -= z;
              suffixLength += z;
            }
            break;
          }
          else if (!isLower(c)) {
            break;
          }
        }
      }
    }
    // print common prefix
    if (prefixLength > 0) {
      logger.trace(a.substring(0, prefixLength));
    }
    // print difference if any
    final String s2 = a.substring(prefixLength, h - suffixLength), s1 = b.substring(prefixLength, n - suffixLength);
    if (s2.length() > 0) {
      final String before = deleteBefore ? s1 : s2, after = deleteBefore ? s2 : s1;
      if (after.length() > 0) {
        logger.debug(before);
      }
      else {
        logger.info(before);
      }
    }
    else if (deleteBefore) {
      logger.info(s1);
    }
    else {
      eq = false;
      logger.warn(s1);
    }
    // print common suffix
    if (suffixLength > 0) {
      logger.trace(a.substring(h - suffixLength));
    }
    return eq;
  }

  private static boolean isUpper(char c) {
    return 'A' <= c && c <= 'Z';
  }

  private static boolean isLower(char c) {
    return c >= 'a' && 'z' >= c;
  }

}
