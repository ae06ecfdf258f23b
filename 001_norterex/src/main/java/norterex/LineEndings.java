/*
 * Static helpers that treat only '\r' and '\n' as newline characters. They strip or extract a
 * trailing run of newlines, test ranges, and find the single line separator shared by all lines of
 * a TextLines.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LineEndings {

  public static String trimTrailingNewlines(String str) {
    int length;
    // Walks back over the trailing newlines, so "ab\r\n" ends with length 2 and gives "ab". A
    // string without trailing newlines is returned unchanged.
    for (length = str.length(); length > 0 && isNewlineChar(str.charAt(length - 1)); --length) {
      ;
    }

    if (length >= str.length()) {
      return str;
    } else {
      return str.substring(0, length);
    }
  }

  /**
   * "ab\n\n" gives "\n\n".
   */
  public static String getTrailingNewlines(String str) {
    int length;
    for (length = str.length(); length > 0 && isNewlineChar(str.charAt(length - 1)); --length) {
      ;
    }

    if (length >= str.length()) {
      return "";
    } else {
      return str.substring(length);
    }
  }

  public static boolean isNewlineChar(char ch) {
    return ch == '\r' || ch == '\n';
  }

  public static boolean endsWithNewline(String str) {
    return str.endsWith("\n") || str.endsWith("\r\n") || str.endsWith("\r");
  }

  /**
   * Lines without a separator are skipped. Returns null when no line has one, or when two lines
   * differ.
   */
  public static @Nullable String commonLineEnding(@NotNull TextLines text) {
    String commonSep = null;
    for (int i = 0; i < text.size(); ++i) {
      String lineSep = LineEndingType.findLineSeparatorSuffix(text.getLine(i));
      if (lineSep != null) {
        if (commonSep == null) {
          commonSep = lineSep;
        } else if (!commonSep.equals(lineSep)) {
          return null;
        }
      }
    }
    return commonSep;
  }

  /**
   * An empty range counts as not blank, and any character other than '\r' or '\n' makes it false.
   */
  public static boolean isBlankRange(String text, int start, int end) {
    if (end - start < 1) {
      return false;
    }
    for (int i = start; i < end; ++i) {
      if (!isNewlineChar(text.charAt(i))) {
        return false;
      }
    }
    return true;
  }

  /**
   * "ab\n" ends the loop with start at 1, then ++start gives 2. An all-newline string ends at -1
   * and gives 0.
   */
  public static int lengthWithoutTrailingNewlines(String text) {
    int start = text.length();
    while (start-- > 0 && isNewlineChar(text.charAt(start))) {
      ;
    }
    ++start;
    return start;
  }
}
