/*
 * Holds one icon loaded through the display dispatcher; init must run before getSafeIcon, which
 * returns null until then.
 */
package norterex;

import org.eclipse.swt.graphics.Image;

/**
 * Caches VCS icons.
 */
public final class VcsIconCache {

  //
  // Fields
  //

  private static Image icon;

  //
  // Initialization
  //

  public static void init() {
    // A second init call fails this check.
    Assertions.assertTrue(icon == null);
    icon = loadIcon("safe");
  }

  //
  // Access
  //

  public static Image getSafeIcon() {
    return icon;
  }

  //
  // Helpers
  //

  private static Image loadIcon(String name) {
    return DisplayManager.getDispatcher().getImage("/images/vcs/" + name);
  }
}
