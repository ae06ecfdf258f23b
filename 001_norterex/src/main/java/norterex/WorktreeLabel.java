/*
 * Holds an optional " (worktree)" suffix for a ref row and draws it so that it ends just left of a
 * given x. create sets the text and measured width only when the ref has a target; otherwise the
 * text stays null, the width is 0 and draw does nothing, so getWidth adds no space.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WorktreeLabel {
  private final String text;
  private final int width;
  private final int row;
  private final int height;
  @NotNull
  private final GC gc;
  @Nullable
  private final Color color;

  public static WorktreeLabel create(int row, int height, @NotNull GraphRefLabel refName, @NotNull GC gc, @NotNull GraphStyle graphStyle) {
    if (refName == null) {
      throwNullCheckFailure(0);
    }

    if (gc == null) {
      throwNullCheckFailure(1);
    }

    if (graphStyle == null) {
      throwNullCheckFailure(2);
    }

    int width = 0;
    String text = null;
    if (refName.getTarget() != null) {
      text = " (worktree)";
      // Adds two pixels of padding to the measured text width.
      width = Drawer.fitWidth(text, gc, Integer.MAX_VALUE) + 2;
    }

    return new WorktreeLabel(text, width, row, height, gc, graphStyle.getAuxiliaryColor());
  }

  public WorktreeLabel(@Nullable String text, int width, int row, int height, @NotNull GC gc, @Nullable Color color) {
    if (gc == null) {
      throwNullCheckFailure(3);
    }

    this.text = text;
    this.width = width;
    this.row = row;
    this.height = height;
    this.gc = gc;
    this.color = color;
  }

  public void draw(int x) {
    if (this.text == null) {
      return;
    }

    Color oldForegroundColor = this.gc.getForeground();

    try {
      if (this.color != null) {
        this.gc.setForeground(this.color);
      }

      // Centers the text vertically in the row but never above its top: height 20 and text height
      // 15 give an offset of 3. The text ends two pixels left of x, and a null color keeps the
      // GC's current foreground, which the finally block restores.
      int textHeight = this.gc.getFontMetrics().getHeight();
      int offsetY = Math.max(0, (this.height - textHeight + 1) / 2);
      this.gc.drawString(this.text, x - this.width - 2, Drawer.advance(this.row) + offsetY, true);
    } finally {
      this.gc.setForeground(oldForegroundColor);
    }

  }

  public int getWidth() {
    return this.width;
  }

  /**
   * Maps the check index to the zero-based argument: 0 to "2", 1 to "3", and 2 and 3 to "4".
   */
  private static void throwNullCheckFailure(int index) {
    String argument;
    switch(index) {
      case 1:
        argument = "3";
        break;
      case 2:
      case 3:
        argument = "4";
        break;
      default:
        argument = "2";
    }

    throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", argument));
  }
}
