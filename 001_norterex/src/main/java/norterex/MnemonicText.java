package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Maps an UI text with mnemonic from/to its (escaped) display label.
 */
public final class MnemonicText {

  /**
   * Escape label to display.
   */
  public static String escape(String s) {
    StringBuilder sb = new StringBuilder();
    appendEscaped(s, -1, sb);
    return sb.toString();
  }

  private String text = "";
  private String tooltip = "";
  private char mnemonic;
  private int mnemonicIndex = -1;

  /**
   * Get text (unescaped, for tree nodes, etc.).
   */
  @NotNull
  public String getText() {
    return text;
  }

  /**
   * Set text (use unescaped, for tree nodes, etc.).
   */
  public void setText(@NotNull String text) {
    this.text = text;
  }

  /**
   * Set tooltip.
   */
  public void setTooltip(@NotNull String tooltip) {
    this.tooltip = tooltip;
  }

  /**
   * Get mnemonic (0 if none).
   */
  public char getMnemonic() {
    return mnemonic;
  }

  /**
   * Set mnemonic.
   */
  public void setMnemonic(char mnemonic) {
    this.mnemonic = mnemonic;
  }

  /**
   * Set preferred mnemonic index.
   * If there are multiple chars matching the <em>mnemonic</em>-char, this index selects among them
   * (as a hint, adjusted if it doesnt point to a valid mnemonic).
   */
  public void setMnemonicIndex(int mnemonicIndex) {
    this.mnemonicIndex = mnemonicIndex;
  }

  /**
   * Label to display.
   * Escaped as needed.
   * Maps the mnemonic and tooltip to the display label.
   */
  public String getLabel() {
    // get mnemonic pos. (try preferred index first)
    int pos = -1;
    if (mnemonic != 0) {
      char lc = Character.toUpperCase(mnemonic);
      // The preferred index is used only if it is in range and holds the mnemonic, compared
      // case-insensitively. Otherwise the first matching character wins.
      if ((mnemonicIndex >= 0) && (mnemonicIndex < text.length()) && (lc == Character.toUpperCase(text.charAt(mnemonicIndex)))) {
        pos = mnemonicIndex;
      } else {
        // If no character matches, pos stays -1 and the label gets no mnemonic marker.
        for (int i = 0; i < text.length(); i++)
          if (Character.toUpperCase(text.charAt(i)) == lc) {
            pos = i;
            break;
          }
      }
    }

    StringBuilder sb = new StringBuilder();

    // escaped text
    appendEscaped(text, pos, sb);

    // optional tooltip
    if (tooltip.length() > 0) {
      // The tooltip follows a tab, which is what parseLabel splits on.
      sb.append('\t');
      sb.append(tooltip);
    }

    return sb.toString();
  }

  /**
   * Parse label to set mnemonic and text.
   * Label text (possibly with ampersand) is parsed as from {@linkplain #getLabel()}.
   */
  public void parseLabel(@NotNull String label) {
    // tooltip
    int tab = label.indexOf('\t');
    if (tab >= 0) {
      tooltip = label.substring(tab + 1);
      label = label.substring(0, tab);
    } else {
      tooltip = "";
    }

    mnemonic = 0;
    mnemonicIndex = -1;

    StringBuilder sb = new StringBuilder(label.length());
    boolean lastWasAMP = false;

    for (int i = 0; i < label.length(); i++) {
      char c = label.charAt(i);

      // mnemonic?
      if (c == '&') {
        // A single '&' is dropped and marks the next character as the mnemonic. "&&" yields a
        // literal '&'.
        if (!lastWasAMP) {
          lastWasAMP = true;
          continue;
        }
      } else if (lastWasAMP) {
        // If several mnemonics appear, the last one wins. A trailing lone '&' is dropped with no
        // mnemonic.
        mnemonic = c;
        mnemonicIndex = sb.length(); // pointing at mnemonic char
      }

      lastWasAMP = false;
      sb.append(c);
    }

    text = sb.toString();
  }

  // mnemonicIndex<0 => no underline
  // double ampersands, set underline (if mnemonicIndex>=0)
  private static void appendEscaped(final String s, final int mnemonicIndex, final StringBuilder sb) {
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      // Every literal '&' is doubled, e.g. "A&B" becomes "A&&B", so parseLabel reads it back as
      // text.
      if (c == '&')
        sb.append('&');
      // The marker goes before the mnemonic character, after any doubling, e.g. "&" with index 0
      // becomes "&&&".
      if (i == mnemonicIndex)
        sb.append('&');
      sb.append(c);
    }
  }

}
