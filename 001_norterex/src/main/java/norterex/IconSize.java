package norterex;

/**
 * Pixel dimensions of small icons: 16 by 16 pixels per unit of the size class, which is the
 * display's DPI factor.
 */
public final class IconSize {
  private static final int BASE = 16;

  public static int getWidth(int size) {
    // For example, size class 2 gives 32 pixels.
    return BASE * size;
  }

  public static int getHeight(int size) {
    return BASE * size;
  }

  private IconSize() {
  }
}
