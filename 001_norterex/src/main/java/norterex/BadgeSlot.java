package norterex;

import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One overlay of a {@link CompositeImage}: an image painted over the base image while visible.
 */
public final class BadgeSlot {
  @Nullable
  private PaintableImage image;
  private boolean visible = true;

  BadgeSlot() {
  }

  public void setImage(@Nullable PaintableImage image) {
    this.image = image;
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  /**
   * Paints nothing while hidden or without an image; a slot starts visible, so setting an image
   * alone shows it.
   */
  void paint(int x, int y, int anchorHeight, @NotNull GC gc) {
    if (visible && image != null) {
      image.paint(x, y, anchorHeight, gc);
    }
  }
}
