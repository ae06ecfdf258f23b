/*
 * Fixed English strings for the unstage action, shaped like StageTexts. getLabel and getButtonText
 * delegate to getName, and getCaption repeats the same word as its own literal.
 */
package norterex;

public class UnstageTexts {
  public static String getLabel() {
    return getName();
  }


  public static String getButtonText() {
    return getName();
  }


  public static String getDescription() {
    return "Remove staged changes from index.";
  }


  public static String getName() {
    return "Unstage";
  }


  public static String getTooltip() {
    return "Revert staged changes from the Index to the working tree";
  }


  public static String getSelectionHint() {
    return "Select the files to unstage from the Index.";
  }


  public static String getCaption() {
    return "Unstage";
  }


  public static String getNoFilesMessage() {
    return "No files found that could be unstaged.";
  }


  public static String getNoMatchesMessage() {
    return "Could not find files with staged changes.";
  }
}
