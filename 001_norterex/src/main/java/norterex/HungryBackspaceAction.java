/*
 * Replaces plain backspace with deletes that remove more than one character: a whole indent step
 * of spaces, or the line break plus the trailing blanks of the previous line. Each case only sets
 * a selection, and the final BS action deletes it.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.jetbrains.annotations.NotNull;

final class HungryBackspaceAction extends KeyAction {
  private static final Logger2 log = Log.getLogger("sc.text.hungryBackspace");
  private final FontSettings state;

  public static void register(@NotNull SpacedStyledText textControl, FontSettings settings) {
    textControl.bindKey(SWT.BS, new HungryBackspaceAction(settings));
  }

  private HungryBackspaceAction(FontSettings state) {
    this.state = state;
  }

  @Override
  protected boolean requiresEditable() {
    return true;
  }

  @Override
  protected void apply(StyledText text) {
    // Any existing selection is left alone and deleted as it is.
    if (text.getSelectionCount() == 0) {
      int caretO = text.getCaretOffset();
      int line = text.getLineAtOffset(caretO);
      int firstCILO = text.getOffsetAtLine(line);
      if (text.getEditable()) {
        int currIndent;
        if (caretO > firstCILO) {
          currIndent = caretO - 1;
          // getText takes an inclusive end, so this is all text between the line start and the
          // caret.
          String startOfLine = text.getText(firstCILO, currIndent);
          // Only when spaces replace tabs and the text before the caret is all spaces does it
          // delete back to the previous tab stop.
          if (this.state.isTabToSpaces() && StringUtils.consistsOnlyOf(startOfLine, ' ')) {
            currIndent = startOfLine.length();
            int tabs = Math.max(1, text.getTabs());
            // Example: tab width 4 and 6 spaces before the caret give (6-1)/4*4 = 4, so 2 spaces
            // go; 4 spaces give 0, so all 4 go. The max with 1 keeps a zero tab width from
            // dividing by zero.
            text.setSelection(caretO, firstCILO + (currIndent - 1) / tabs * tabs);
          }
        }
        else if (line > 0) {
          int firstCIPLO = text.getOffsetAtLine(line - 1);

          int i;
          // First skips the CR/LF characters just before the caret, then the blanks before them,
          // never going past the previous line's start.
          for (i = caretO - 1; i >= firstCIPLO; --i) {
            String prevChar = text.getTextRange(i, 1);
            if ("\n\r".indexOf(prevChar.charAt(0)) < 0) {
              break;
            }
          }

          for (; i >= firstCIPLO; --i) {
            String prevChar = text.getTextRange(i, 1);
            if ("\t ".indexOf(prevChar.charAt(0)) < 0) {
              break;
            }
          }

          // i stops on the last non-blank character, or one before the previous line's start if
          // that line is all blank, so the deletion starts just after it.
          currIndent = i + 1;

          try {
            text.setSelection(caretO, currIndent);
          }
          catch (IllegalArgumentException e) {
            log.error("caretO=" + caretO + " lineAO=" + line + " firstCILO=" + firstCILO + " firstCIPLO=" + firstCIPLO + " i=" + i);
            String prevLine = text.getTextRange(firstCIPLO, caretO - firstCIPLO);
            log.error(StringEscapes.quote(prevLine), e);
          }
        }
      }
    }
    text.invokeAction(SWT.BS);
  }
}
