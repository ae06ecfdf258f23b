/*
 * Static source of the fixed English strings used by the conflict solver UI: menu names, the texts
 * of the close-confirmation warning, and conflict navigation captions. Each getter returns a
 * constant literal, with no state and no translation step.
 */
package norterex;

public final class ConflictSolverTexts {
  public static String getEditMenu() {
    return "Edit";
  }

  public static String getFileMenu() {
    return "File";
  }

  public static String getGoToMenu() {
    return "Go To";
  }

  public static String getViewMenu() {
    return "View";
  }

  public static String getWindowMenu() {
    return "Window";
  }

  public static String getUnresolvedConflictsTitle() {
    return "Unresolved Conflicts";
  }

  public static String getCloseConfirmMessage() {
    return "Do you want to close the Conflict Solver?";
  }

  public static String getUnresolvedWarning() {
    return "Not all conflicts have been resolved.";
  }

  public static String getDontWarnAgain() {
    return "Don't warn me again";
  }

  public static String getNextConflict() {
    return "Next Conflict";
  }

  /**
   * Next and previous conflict each have three variants: a menu title, a shorter label and a
   * sentence-style description.
   */
  public static String getNextConflictLabel() {
    return "Next Conflict";
  }

  public static String getNextConflictDescription() {
    return "Go to next conflict.";
  }

  public static String getPreviousConflict() {
    return "Previous Conflict";
  }

  /**
   * This label is abbreviated, whereas the next-conflict label repeats its full title.
   */
  public static String getPrevConflictLabel() {
    return "Prev. Conflict";
  }

  public static String getPreviousConflictDescription() {
    return "Go to previous conflict.";
  }

  public static String getOpenBaseFileChanges() {
    return "Open Base File Changes";
  }
}
