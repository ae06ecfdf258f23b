/*
 * User-facing strings for the add-branch dialog and its overwrite prompt, built by plain
 * concatenation.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public final class AddBranchMessages {
   /**
    * With a start commit, the title names it by its short id; with null, it says the branch starts
    * at HEAD, which is the case WorkTreeAddBranchAction.perform produces.
    */
   public static String addBranchTitle(@Nullable Sha1Digest startPoint) {
      return startPoint != null
         ? "Add branch at commit " + ObjectIds.toShortString(startPoint)
         : "Create new branch at current branch (HEAD)";
   }

   public static String branchNameHint() {
      return "Enter the name of the local branch to create.";
   }

   public static String branchLabel() {
      return "Branch";
   }

   public static String addBranchLabel() {
      return "Add Branch";
   }

   public static String addBranchCheckoutLabel() {
      return "Add Branch & Checkout";
   }

   public static String branchNameRequired() {
      return "Enter the name of the local branch.";
   }

   /**
    * For "main" this reads "The branch 'main' already exists. Do you want to overwrite it?".
    */
   public static String overwriteQuestion(String branchName) {
      return "The branch '" + branchName + "' already exists. Do you want to overwrite it?";
   }

   /**
    * Names the cancel button by its shared label.
    */
   public static String differentNameHint() {
      return "Click '" + UiStrings.cancelLabel() + "' to choose a different branch name.";
   }

   public static String overwriteLabel() {
      return "Overwrite";
   }
}
