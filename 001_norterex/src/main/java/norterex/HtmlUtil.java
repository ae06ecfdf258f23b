package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

/**
 * Helper class to construct HTML code.
 */
public class HtmlUtil {

  /**
   * Escapes HTML tags in non-HTML strings. You can use this method to avoid breaking
   * HTML syntax by unescaped brackets while converting text to HTML.
   *
   * @param s  the String to process, not null.
   * @param format  true if spaces should be kept as non-breakable spaces.
   * @return an escaped string for the passed input.
   */
  public static String escapeHtml(String s, boolean format) {
    // The capacity leaves about 11 percent extra room for entity expansion.
    StringBuilder sb = new StringBuilder(s.length() * 10 / 9);
    appendEscaped(s, format, format, sb);
    return sb.toString();
  }

  @NotNull
  public static String colorToHex(@NotNull Color c) {
    return rgbToHex(c.getRed(), c.getGreen(), c.getBlue());
  }

  @NotNull
  public static String rgbToHex(int red, int green, int blue) {
    // Each part is written as two hex digits, for example 255, 128, 0 gives #ff8000.
    StringBuilder hex = new StringBuilder(7);
    hex.append('#');
    StringUtils.appendHex(red, 2, hex);
    StringUtils.appendHex(green, 2, hex);
    StringUtils.appendHex(blue, 2, hex);
    return hex.toString();
  }

  // '\n' -> '<br>'; specialHandling: leading spaces of a line -> non-breakable spaces;
  // recursive: every space -> non-breakable space
  private static void appendEscaped(String s, boolean specialHandling, boolean recursive, StringBuilder sb) {
    // Null input adds nothing.
    if (s == null) return;
    boolean atLineStart = true;
    for (int i = 0, n = s.length(); i < n; i++) {
      char c = s.charAt(i);
      // atLineStart stays true through leading spaces and is cleared by the first other character.
      if (c == '\n') atLineStart = true;
      else if (c != ' ') atLineStart = false;
      switch (c) {
        case '&':
          sb.append("&amp;");
          break;
        case '"':
          sb.append("&quot;");
          break;
        case '<':
          sb.append("&lt;");
          break;
        case '>':
          sb.append("&gt;");
          break;
        case 'Ä':
          sb.append("&Auml;");
          break;
        case 'ä':
          sb.append("&auml;");
          break;
        case 'Ö':
          sb.append("&Ouml;");
          break;
        case 'ö':
          sb.append("&ouml;");
          break;
        case 'Ü':
          sb.append("&Uuml;");
          break;
        case 'ü':
          sb.append("&uuml;");
          break;
        case '§':
          sb.append("&sect;");
          break;
        case 'ß':
          sb.append("&szlig;");
          break;
        case '\n':
          sb.append("<br>");
          break;
        case ' ':
          // escapeHtml passes format for both flags, so all spaces become &nbsp; whenever format
          // is true.
          if (recursive || (atLineStart && specialHandling)) {
            sb.append("&nbsp;"); // non-breakable space
            break;
          }
          // else fall through
        default:
          // control characters become spaces, non-ASCII characters numeric entities
          if (c < 0x20) {
            sb.append(' ');
          } else if (c > 127) {
            sb.append("&#").append((int) c).append(";");
          } else {
            sb.append(c);
          }
          break;
      }
    }
  }
}
