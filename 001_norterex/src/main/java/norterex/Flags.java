package norterex;

/**
 * Menu titles, returned as fixed English strings.
 */
public final class Flags {
  public static String getFileLabel() {
    // Plain English strings, not looked up from resources, so they do not change with the locale.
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

  public static String getWindowLabel() {
    return "Window";
  }

  public static String toolsMenuTitle() {
    return "Tools";
  }

  public static String repositoryMenu() {
    return "Repository";
  }

  public static String localMenu() {
    return "Local";
  }

  public static String branchMenu() {
    return "Branch";
  }

  public static String historyMenuTitle() {
    return "Remote";
  }

  public static String settingsMenuTitle() {
    return "Settings";
  }

  public static String openMenuTitle() {
    return "Open";
  }

  public static String reviewMenuTitle() {
    return "Review";
  }

  public static String submoduleMenuTitle() {
    return "Submodule";
  }

  public static String getChangeMenuTitle() {
    return "Changes";
  }

  /**
   * The title of the menu that holds the debug items; the menu is left out unless debug menus are
   * enabled.
   */
  public static String getDebugMenuTitle() {
    // Only the title; this method does not decide whether the menu is shown.
    return "Debug";
  }

  public static String mainToolbar() {
    return "Edit";
  }

  public static String log() {
    return "Log";
  }

  public static String commitsViewTitle() {
    return "Commits";
  }

  public static String getCommitLabel() {
    return "Commit";
  }

  public static String getOutputLabel() {
    return "Output";
  }

  public static String getExitLabel() {
    return "Exit";
  }

  /**
   * Closing the last window exits the application.
   */
  public static String getCloseTitle(boolean exitWhenLast) {
    // With exitWhenLast, the same "Exit" label as the exit item; otherwise "Close".
    return exitWhenLast ? getExitLabel() : "Close";
  }

  public static String getPrivacyTitle() {
    return "Privacy";
  }

  public static String getUsageStatisticsPageName() {
    return "Usage Statistics";
  }

  /**
   * Put after a file state's name in the state column.
   */
  public static String getSpacer() {
    return " ";
  }
}
