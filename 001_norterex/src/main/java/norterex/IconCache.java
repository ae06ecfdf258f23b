/*
 * Static holder of the application's images, loaded from a fixed images resource folder through
 * the display dispatcher with the dpi flag set. loadIcons must run before any getter other than
 * getSplashIcon, because each other field stays null until then. The splash image instead loads
 * itself on its first request.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;

public final class IconCache {
  private static Image backIcon;

  private static Image forwardIcon;

  private static Image openIcon;

  private static Image fileIcon;

  private static Image blameIcon;

  private static Image compareIcon;

  private static SpriteSheet fileTypeIcons;

  private static Image successIcon;

  private static Image splashIcon;

  public static void loadIcons() {
    // Checks that the refresh frame's width equals the compressed refresh image's height before
    // loading anything.
    final Rectangle refreshingSize = Icons.getRefreshing16Frame().getBounds();
    final Rectangle compressedSize = ComparePreviewImages.getRefreshImage().getBounds();
    Assertions.assertEquals(refreshingSize.width, compressedSize.height);
    Assertions.assertEquals(refreshingSize.width, compressedSize.height);
    // The sheet is built with 1 and StyleKind2.getCount() as its dimensions, so HighlightStyles
    // can fetch one cell per kind with getCell(0, kind).
    fileTypeIcons = new SpriteSheet(1, StyleKind2.getCount(), loadIcon("files"));
    successIcon = loadIcon("output-success");
    backIcon = loadIcon("back");
    forwardIcon = loadIcon("forward");
    openIcon = loadIcon("open");
    fileIcon = loadIcon("file");
    blameIcon = loadIcon("perspective-blame-origin");
    compareIcon = loadIcon("perspective-compare");
  }

  public static Image getBackIcon() {
    return backIcon;
  }

  public static Image getForwardIcon() {
    return forwardIcon;
  }

  public static Image getBlameIcon() {
    return blameIcon;
  }

  public static Image getCompareIcon() {
    return compareIcon;
  }

  public static SpriteSheet getFileTypeIcons() {
    return fileTypeIcons;
  }

  public static Image getSplashIcon() {
    // Loaded lazily on the first call and then cached; loadIcons does not load it.
    if (splashIcon == null)
      splashIcon = loadIcon("splash");
    return splashIcon;
  }

  private static Image loadIcon(final String name) {
    return loadIcon(name, true);
  }

  /**
   * The name is appended to the folder path with no extension added, and dpi is passed straight to
   * the loader.
   */
  private static Image loadIcon(final String name, final boolean dpi) {
    return DisplayManager.getDispatcher().loadImage("/images/deepgit/" + name, dpi);
  }
}
