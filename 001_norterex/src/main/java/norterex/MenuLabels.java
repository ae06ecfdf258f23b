package norterex;

/**
 * Menu titles, returned as fixed English strings.
 */
public final class MenuLabels {
  public static String getFileLabel() {
    return "File";
  }

  public static String getEditLabel() {
    return "Edit";
  }

  public static String getGoToLabel() {
    return "Go To";
  }

  public static String getViewLabel() {
    return "View";
  }
}
