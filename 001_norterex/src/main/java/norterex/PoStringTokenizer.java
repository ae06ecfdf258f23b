/*
 * Walks a PO string one char at a time, decoding backslash escapes into currentChar and recording
 * in escaped whether the char came from an escape. escape does the reverse for output. readInt
 * reads digits from the same position, so advance and readInt share one cursor.
 */
package norterex;

import java.io.IOException;

/**
 * Tokenize strings - unescaping/parsing escape sequences
 */
class PoStringTokenizer {
  private final String text;
  private int position;
  private char currentChar;
  private boolean escaped;

  public static PoStringTokenizer of(String line) {
    return new PoStringTokenizer(line);
  }

  static String escape(String text, boolean backslashOnly) {
    StringBuilder sb = new StringBuilder(text.length() * 2);
    for (int i = 0; i < text.length(); i++) {
      char ch = text.charAt(i);
      if ("\\$*()[]{}|%=".indexOf(ch) >= 0 || (backslashOnly && ch == '"')) {
        sb.append('\\').append(ch);
      }
      else if (ch >= 0x20 && ch <= 0x7f) {
        sb.append(ch);
      }
      else if (ch == '\n') {
        sb.append("\\n");
      }
      else if (ch == '\r') {
        sb.append("\\r");
      }
      else if (ch == '\t') {
        sb.append("\\t");
      }
      else if (ch == '\f') {
        sb.append("\\f");
      }
      else {
        sb.append("\\u");
        StringUtils.appendHexDigits(ch, 4, false, sb);
      }
    }
    return sb.toString();
  }

  /**
   * Initializes string tokenizer
   * @param line String to tokenize
   */
  private PoStringTokenizer(String line) {
    this.text = line;
  }

  /**
   * @return current character
   */
  public char getCurrent() {
    return currentChar;
  }

  /**
   * @return true if current character was escaped
   */
  public boolean isEscaped() {
    return escaped;
  }

  /**
   * Parse next character
   * @return false if the end of the text was reached
   */
  public boolean advance() throws IOException {
    if (position >= text.length()) {
      return false;
    }
    currentChar = text.charAt(position);
    ++position;

    escaped = currentChar == '\\';
    if (!escaped) {
      return true;
    }
    // A lone backslash at the end of the text is returned as itself, with escaped still true.
    if (this.position >= this.text.length()) {
      return true;
    }

    // next char
    char next = this.text.charAt(this.position);
    ++position;
    if (next == 'u') {
      if (this.position <= this.text.length() - 4) {
        try {
          currentChar = (char) Integer.parseInt(this.text.substring(this.position, this.position + 4), 16);
        }
        catch (NumberFormatException e) {
          throw new IOException(e);
        }
      }
      position += 4;
    }
    else if (next == 't') {
      currentChar = '\t';
    }
    else if (next == 'r') {
      currentChar = '\r';
    }
    else if (next == 'n') {
      currentChar = '\n';
    }
    else if (next == 'f') {
      currentChar = '\f';
    }
    else {
      // Any other escaped char stands for itself, so \" yields '"' and a doubled backslash yields
      // one backslash.
      currentChar = next;
    }
    return true;
  }

  /**
   * Reads the decimal digits at the current position
   * @return the number formed by these digits
   */
  public int readInt() throws IOException {
    // Consumes digits without updating currentChar; "12ab" at position 0 returns 12 and leaves
    // position at 2. A number beyond int range makes parseInt throw NumberFormatException.
    StringBuilder buffer = new StringBuilder();
    while (position < this.text.length()) {
      char currChar = this.text.charAt(position);
      if (!Character.isDigit(currChar)) {
        break;
      }
      buffer.append(currChar);
      position++;
    }
    if (buffer.isEmpty()) {
      throw new IOException("Invalid int starting at '" + this.text + "'");
    }

    return Integer.parseInt(buffer.toString());
  }
}
