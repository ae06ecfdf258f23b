/*
 * Gives Home and End, with and without Shift, behaviour driven by the font settings: document-wide
 * or line-wide jumps, and an optional smart Home that toggles between the first non-blank
 * character and the line start. Each instance binds itself for its key in the constructor. On
 * macOS, MOD1+Left, with or without MOD2, acts like Home and Shift+Home.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;

final class SmartHomeEndAction extends KeyAction {
  private final FontSettings state;
  private final int key;

  public static void register(@NotNull SpacedStyledText textControl, @NotNull FontSettings settings) {
    new SmartHomeEndAction(SWT.HOME, textControl, settings);
    new SmartHomeEndAction(SWT.SHIFT | SWT.HOME, textControl, settings);
    new SmartHomeEndAction(SWT.END, textControl, settings);
    new SmartHomeEndAction(SWT.SHIFT | SWT.END, textControl, settings);
    if (Platform2.isMacOs()) {
      new SmartHomeEndAction(SWT.ARROW_LEFT | SWT.MOD1, textControl, settings);
      new SmartHomeEndAction(SWT.ARROW_LEFT | SWT.MOD1 | SWT.MOD2, textControl, settings);
    }
  }

  /**
   * Binding here means register only needs to construct the instances.
   */
  private SmartHomeEndAction(int key, SpacedStyledText textControl, FontSettings state) {
    this.state = state;
    this.key = key;
    textControl.bindKey(key, this);
  }

  @Override
  protected boolean requiresEditable() {
    return false;
  }

  @Override
  protected void apply(StyledText text) {
    if (this.key == SWT.HOME) {
      // When Home/End target the document, Home becomes CTRL+Home, jumping to the start of the
      // text.
      if (!this.state.isHomeEndToLineNotDocument()) {
        text.invokeAction(SWT.CTRL | SWT.HOME);
        return;
      }

      this.moveToWordBoundary(text, false);
    }
    else if (this.key == (SWT.SHIFT | SWT.HOME)) {
      if (!this.state.isHomeEndToLineNotDocument()) {
        text.invokeAction(SWT.SHIFT | SWT.CTRL | SWT.HOME);
        return;
      }

      this.moveToWordBoundary(text, true);
    }
    else if (this.key == SWT.END) {
      // End never uses the smart logic; it is the line end or, with document mode, the text end.
      text.invokeAction(this.state.isHomeEndToLineNotDocument() ? SWT.END : SWT.CTRL | SWT.END);
    }
    else if (this.key == (SWT.SHIFT | SWT.END)) {
      text.invokeAction(this.state.isHomeEndToLineNotDocument() ? SWT.SHIFT | SWT.END : SWT.SHIFT | SWT.CTRL | SWT.END);
    }
    else if (this.key == (SWT.ARROW_LEFT | SWT.MOD1)) {
      this.moveToWordBoundary(text, false);
    }
    else if (this.key == (SWT.ARROW_LEFT | SWT.MOD1 | SWT.MOD2)) {
      this.moveToWordBoundary(text, true);
    }
  }

  /**
   * isEnd is true for the selection-extending variants, which keep the selection anchor and move
   * only the caret side.
   */
  private void moveToWordBoundary(StyledText text, boolean isEnd) {
    // Without smart Home this maps to the matching plain Home action, line-wide or document-wide.
    if (!this.state.isSmartHome()) {
      int action;
      if (this.state.isHomeEndToLineNotDocument()) {
        action = isEnd ? SWT.SHIFT | SWT.HOME : SWT.HOME;
      }
      else {
        action = isEnd ? SWT.SHIFT | SWT.CTRL | SWT.HOME : SWT.CTRL | SWT.HOME;
      }

      text.invokeAction(action);
    }
    else {
      int initialCaretPos = text.getCaretOffset();
      int line = text.getLineAtOffset(initialCaretPos);
      String content = text.getLine(line);

      int i;
      // Counts leading characters that LineUtils.isBlank accepts, giving the column of the first
      // non-blank one.
      for (i = 0; i < content.length() && LineUtils.isBlank(content.charAt(i)); ++i) {
      }

      int linePos = text.getOffsetAtLine(line);
      int destinationOfStandardJump = i + linePos;
      // Example: line "    foo" starting at 100. From 107 the target is 104. From 104, or anywhere
      // in 101..104, it is 100. From 100 it is 104 again, so repeated presses toggle.
      if (initialCaretPos > linePos && initialCaretPos <= destinationOfStandardJump) {
        destinationOfStandardJump = linePos;
      }

      int start = destinationOfStandardJump;
      // The anchor is whichever selection end the caret is not on, so an existing selection grows
      // or shrinks from its fixed end.
      if (isEnd) {
        Point selection = text.getSelection();
        if (selection.x == initialCaretPos) {
          start = selection.y;
        }
        else {
          start = selection.x;
        }
      }

      // Without extending, start equals the destination and this just moves the caret.
      text.setSelection(start, destinationOfStandardJump);
    }
  }
}
