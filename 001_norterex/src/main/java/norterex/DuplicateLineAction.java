/*
 * Duplicates the caret line, or the current selection, by inserting a copy of that text directly
 * before it; it needs an editable control and is bound to MOD1+d.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;

final class DuplicateLineAction extends KeyAction {
  public static void register(@NotNull SpacedStyledText textControl) {
    textControl.bindKey('d' | SWT.MOD1, new DuplicateLineAction());
  }

  private DuplicateLineAction() {
  }

  @Override
  protected boolean requiresEditable() {
    return true;
  }

  @Override
  protected void apply(StyledText text) {
    Point selectionOff = LineUtils.getCurrentLine(text);
    boolean noSelection = text.getSelectionCount() == 0;
    String delim = text.getContent().getLineDelimiter();
    // An empty caret line with no selection has nothing to copy, so only a line delimiter is
    // inserted and then selected from the line start.
    if (selectionOff.y == 0 && noSelection) {
      text.insert(delim);
      text.setSelectionRange(selectionOff.x, delim.length());
      text.showSelection();
    }
    else {
      boolean trailingNewline = false;
      // With no selection the whole caret line is selected, using the point as line start and
      // length, and a delimiter is added so the copy ends on its own line.
      if (noSelection) {
        text.setSelectionRange(selectionOff.x, selectionOff.y);
        trailingNewline = true;
      }

      Point selection = text.getSelection();
      String selectedText = text.getSelectionText();
      if (trailingNewline) {
        selectedText = selectedText + delim;
      }

      // Inserting with a zero-length replace at the selection start puts the copy in front of the
      // original text.
      text.replaceTextRange(selection.x, 0, selectedText);
      text.showSelection();
    }
  }
}
