package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;

/**
 * A base image with overlays painted over it, in the order the overlays were added. The base image
 * gives the size; the overlays are painted at the given offset from its top left corner.
 */
public final class CompositeImage implements PaintableImage {
  private final PaintableImage base;
  private final int overlayX;
  private final int overlayY;
  /**
   * Overlays are painted in the order they were added, so a later overlay covers an earlier one
   * where they overlap.
   */
  private final List overlays = new ArrayList();

  @NotNull
  public static CompositeImage of(@NotNull PaintableImage base, int overlayX, int overlayY) {
    return new CompositeImage(base, overlayX, overlayY);
  }

  private CompositeImage(@NotNull PaintableImage base, int overlayX, int overlayY) {
    this.base = base;
    this.overlayX = overlayX;
    this.overlayY = overlayY;
  }

  /**
   * Adds an overlay, visible and without image.
   */
  @NotNull
  public BadgeSlot getOverlay() {
    BadgeSlot slot = new BadgeSlot();
    overlays.add(slot);
    return slot;
  }

  /**
   * Paints the base image first, then every visible overlay.
   */
  @Override
  public void paint(int x, int y, int anchorHeight, @NotNull GC gc) {
    base.paint(x, y, anchorHeight, gc);
    for (BadgeSlot slot : (List<BadgeSlot>) overlays) {
      // Every overlay gets the same offset from the base's position, so all overlays share one
      // anchor point.
      slot.paint(x + overlayX, y + overlayY, anchorHeight, gc);
    }
  }

  @Override
  public int getWidth() {
    // Overlays never enlarge the image; anything painted beyond the base's bounds is not counted
    // in the width or height.
    return base.getWidth();
  }

  @Override
  public int getHeight() {
    return base.getHeight();
  }
}
