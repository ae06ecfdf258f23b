/*
 * Scrolls the view one step up or down per MOD1+arrow press without moving the caret, and works on
 * read-only text too.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.jetbrains.annotations.NotNull;

final class ScrollLineAction extends KeyAction {
  private final int steps;

  public static void register(@NotNull SpacedStyledText textControl) {
    textControl.bindKey(SWT.MOD1 | SWT.ARROW_UP, new ScrollLineAction(-1));
    textControl.bindKey(SWT.MOD1 | SWT.ARROW_DOWN, new ScrollLineAction(1));
  }

  private ScrollLineAction(int steps) {
    this.steps = steps;
  }

  @Override
  protected boolean requiresEditable() {
    return false;
  }

  @Override
  protected void apply(StyledText text) {
    // The step is the font's height from its first FontData, applied as pixels; a 12 font moves
    // the top pixel by 12 times the step sign.
    int lineHeight = text.getFont().getFontData()[0].getHeight();
    text.setTopPixel(text.getTopPixel() + lineHeight * this.steps);
  }
}
