/*
 * Fixed English labels and hints for the merge UI; each getter returns a constant string, so
 * editing one changes every caller. getLocalizedMergeName ellipsizes the action label,
 * getMergeName returns it unchanged, and getMergeQuestion embeds the given source.
 */
package norterex;

public class MergeTexts {
   public static String getLocalizedMergeName() {
      return UiStrings.ellipsize(getMergeActionLabel());
   }

   public static String getMergeName() {
      return getMergeActionLabel();
   }

   public static String getMergeDescription() {
      return "Merge changes from other branches.";
   }

   public static String getMergeActionLabel() {
      return "Merge";
   }

   public static String getFastForwardName() {
      return "Fast-Forward";
   }

   public static String getMergeToWorkingTreeName() {
      return "Merge to Working Tree";
   }

   public static String getSquashMergeName() {
      return "Squash-Merge";
   }

   public static String getCreateMergeCommitName() {
      return "Create Merge-Commit";
   }

   public static String getMergeTitle() {
      return "Merge";
   }

   public static String getMergeDialogHint() {
      return "Select the branch or commit to merge and how they should be merged into the Working Tree.";
   }

   /**
    * The source is inserted as given; a null source yields "How to merge from null?".
    */
   public static String getMergeQuestion(String source) {
      return "How to merge from " + source + "?";
   }

   public static String getFastForwardMergeName() {
      return "Fast-Forward Merge";
   }
}
