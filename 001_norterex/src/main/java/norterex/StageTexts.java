/*
 * Fixed English strings for the stage action. getLabel and getButtonText return getName, so
 * changing that one literal changes all three, while getCaption keeps its own separate copy of the
 * same word.
 */
package norterex;

public class StageTexts {
  public static String getLabel() {
    return getName();
  }


  public static String getButtonText() {
    return getName();
  }


  public static String getDescription() {
    return "Store working tree files in the index to prepare the next commit.";
  }


  public static String getName() {
    return "Stage";
  }


  public static String getTooltip() {
    return "Save working tree changes in the Index for later commit";
  }


  public static String getSelectionHint() {
    return "Select the files to stage to the Index.";
  }


  public static String getCaption() {
    return "Stage";
  }


  public static String getNoFilesMessage() {
    return "No files found that could be staged.";
  }


  public static String getNoMatchesMessage() {
    return "Could not find files with modified working tree, untracked or missing files.";
  }
}
