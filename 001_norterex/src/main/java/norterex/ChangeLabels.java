package norterex;

/**
 * Labels and texts for showing changes and for staging, unstaging, reverting and discarding parts
 * of them.
 */
public class ChangeLabels {
   /**
    * Fixed English texts; nothing here is translated.
    */
   public static String changesLabel() {
      return "Changes";
   }

   public static String compareFileDescription() {
      return "Compare the selected file's changes.";
   }

   public static String compareLabel() {
      return "Compare";
   }

   /**
    * Same text as showChangesLabel.
    */
   public static String defaultShowChangesLabel() {
      return "Show Changes";
   }

   public static String showChangesLabel() {
      return "Show Changes";
   }

   public static String headVsIndexLabel() {
      return "HEAD vs. Index";
   }

   public static String headVsWorkingTreeLabel() {
      return "HEAD vs. Working Tree";
   }

   public static String indexVsWorkingTreeLabel() {
      return "Index vs. Working Tree";
   }

   /**
    * The file name is shown in single quotes as given.
    */
   public static String modifiedInBothMessage(String name) {
      return "'" + name + "' is modified in the index and in the working tree.";
   }

   public static String selectStatesDescription() {
      return "Select the states to compare.";
   }

   /**
    * Each of stage, unstage, revert and discard has an inner line, line and selection label.
    */
   public static String stageInnerLineLabel() {
      return "Stage Inner Line";
   }

   public static String stageLineLabel() {
      return "Stage Line";
   }

   public static String stageHunkLabel() {
      return "Stage Hunk";
   }

   /**
    * The hunk deletion label goes with the hunk label.
    */
   public static String stageHunkDeletionLabel() {
      return "Stage Hunk Deletion";
   }

   public static String stageSelectionLabel() {
      return "Stage Selection";
   }

   public static String unstageInnerLineLabel() {
      return "Unstage Inner Line";
   }

   public static String unstageLineLabel() {
      return "Unstage Line";
   }

   public static String unstageHunkLabel() {
      return "Unstage Hunk";
   }

   public static String unstageHunkDeletionLabel() {
      return "Unstage Hunk Deletion";
   }

   public static String unstageSelectionLabel() {
      return "Unstage Selection";
   }

   public static String revertInnerLineLabel() {
      return "Revert Inner Line";
   }

   public static String revertLineLabel() {
      return "Revert Line";
   }

   public static String revertHunkLabel() {
      return "Revert Hunk";
   }

   public static String revertHunkDeletionLabel() {
      return "Revert Hunk Deletion";
   }

   public static String revertSelectionLabel() {
      return "Revert Selection";
   }

   /**
    * Discard has only inner line, line and selection labels.
    */
   public static String discardInnerLineLabel() {
      return "Discard Inner Line";
   }

   public static String discardLineLabel() {
      return "Discard Line";
   }

   public static String discardSelectionLabel() {
      return "Discard Selection";
   }
}
