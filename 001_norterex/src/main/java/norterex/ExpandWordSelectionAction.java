/*
 * Grows the selection on both sides over the run of characters that share a class with the
 * neighbours of the selection, staying within the start and end lines.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;

/**
 * Expands the selection to cover an entire sequence of similar characters.
 */
final class ExpandWordSelectionAction extends KeyAction {
  public static void register(@NotNull SpacedStyledText textControl) {
    textControl.bindKey(Platform2.isMacOs() ? SWT.ALT | 'W' : SWT.CTRL | 'W', new ExpandWordSelectionAction());
  }

  private ExpandWordSelectionAction() {
  }

  @Override
  protected boolean requiresEditable() {
    return false;
  }

  @Override
  protected void apply(StyledText text) {
    Point selection = text.getSelection();
    Point sl = LineUtils.getLineAt(text, selection.x);
    Point el = LineUtils.getLineAt(text, selection.y);
    // The point from getLineAt is used as line start and length, so the prefix runs from line
    // start to the selection and the suffix from the selection to line end.
    int prefixLength = selection.x - sl.x;
    int suffixLength = el.x + el.y - selection.y;
    String prefix = text.getTextRange(sl.x, prefixLength);
    String suffix = text.getTextRange(selection.y, suffixLength);
    // The larger class wins, so letters (7) beat digits (6), and so on down to tab (1); 0 means
    // there is no character on either side.
    int bandType = Math.max(charClass(prefix, prefixLength - 1), charClass(suffix, 0));
    if (bandType == 0) {
      return;
    }

    // Example: line "foo bar", caret at 5 gives prefix "foo b" and suffix "ar", both letters; the
    // prefix run is 1 and the suffix run is 2, so the selection becomes 4..7, "bar".
    int prefixBand = countRun(prefix, prefixLength - 1, -1, bandType);
    int suffixBand = countRun(suffix, 0, 1, bandType);
    if (prefixBand == 0 && suffixBand == 0) {
      return;
    }

    text.setSelection(selection.x - prefixBand, selection.y + suffixBand);
  }

  private static int countRun(String text, int start, int dir, int bandType) {
    int band = 0;

    // The band is counted after each step, so the loop stops at the first index outside the string
    // or of another class.
    for (int i = start; i >= 0 && i < text.length() && charClass(text, i) == bandType; ++band) {
      i += dir;
    }

    return band;
  }

  /**
   * Any index outside the string returns 0, which the caller reads as no neighbour.
   */
  private static int charClass(String text, int i) {
    if (i >= 0 && i < text.length()) {
      char c = text.charAt(i);
      if (Character.isLetter(c)) {
        return 7;
      }
      else if (Character.isDigit(c)) {
        return 6;
      }
      else if (c == '\'') {
        return 4;
      }
      else if (c == '"') {
        return 3;
      }
      else if (c == ' ') {
        return 2;
      }
      else {
        return c == '\t' ? 1 : 5;
      }
    }
    else {
      return 0;
    }
  }
}
