/*
 * Holds the compare view's toolbar images in static fields, loaded once through the display
 * dispatcher from the /images/compare/ resource folder. loadIcons must run before any getter is
 * used; until then each getter returns null.
 */
package norterex;

import org.eclipse.swt.graphics.Image;

public final class CompareIcons {
  private static Image diffNextIcon;
  private static Image diffPreviousIcon;
  private static Image saveIcon;
  private static Image takeLeftIcon;
  private static Image takeLeftRightIcon;
  private static Image takeRightIcon;
  private static Image takeRightLeftIcon;

  public static void loadIcons() {
    // Guards against a second load, since a set first icon means loading already happened.
    Assertions.assertTrue(diffNextIcon == null);
    diffNextIcon = loadIcon("diff-next");
    diffPreviousIcon = loadIcon("diff-previous");
    saveIcon = loadIcon("save");
    takeLeftIcon = loadIcon("take-left");
    takeLeftRightIcon = loadIcon("take-left-right");
    takeRightIcon = loadIcon("take-right");
    takeRightLeftIcon = loadIcon("take-right-left");
  }

  public static Image getDiffNextIcon() {
    return diffNextIcon;
  }

  public static Image getDiffPreviousIcon() {
    return diffPreviousIcon;
  }

  public static Image getSaveIcon() {
    return saveIcon;
  }

  public static Image getTakeLeftIcon() {
    return takeLeftIcon;
  }

  public static Image getTakeLeftRightIcon() {
    return takeLeftRightIcon;
  }

  public static Image getTakeRightIcon() {
    return takeRightIcon;
  }

  public static Image getTakeRightLeftIcon() {
    return takeRightLeftIcon;
  }

  /**
   * Builds the resource path from the name, so "save" resolves to /images/compare/save.
   */
  private static Image loadIcon(String name) {
    return DisplayManager.getDispatcher().getImage("/images/compare/" + name);
  }
}
