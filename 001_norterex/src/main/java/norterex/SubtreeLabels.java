/*
 * Supplies the user-visible texts for the subtree actions. The action labels pass through
 * UiStrings.ellipsize, while the dialog and operation titles are plain strings.
 */
package norterex;

public class SubtreeLabels {
   public static String getAddLabel() {
      return UiStrings.ellipsize("Add");
   }

   public static String getMergeLabel() {
      return UiStrings.ellipsize("Merge");
   }

   public static String getPushLabel() {
      return UiStrings.ellipsize("Push");
   }

   public static String getSplitLabel() {
      return UiStrings.ellipsize("Split");
   }

   public static String getResetLabel() {
      return UiStrings.ellipsize("Reset");
   }

   public static String getSubtreeMergeTitle() {
      return "Subtree Merge";
   }

   public static String getMergeTitle() {
      return "Merge";
   }

   public static String getSubtreeSplitTitle() {
      return "Subtree Split";
   }

   public static String getSubtreePushTitle() {
      return "Subtree Push";
   }

   public static String getSubtreeResetTitle() {
      return "Subtree Reset";
   }

   public static String getResetTitle() {
      return "Reset";
   }

   public static String getAddSubtreeTitle() {
      return "Add Subtree";
   }

   /**
    * Reuses the submodule relative-path label, which the add panel shows on its path field.
    */
   public static String getGroupName() {
      return SubmoduleTexts.relativePathLabel();
   }
}
