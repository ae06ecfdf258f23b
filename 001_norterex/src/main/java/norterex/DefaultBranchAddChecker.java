/*
 * Default checker: it adds no name rules of its own, and before adding it looks for a local branch
 * of the same name. A free name is answered at once with overwrite false. An existing name opens
 * an overwrite question, and only confirming it passes a result with overwrite true through
 * OverwriteConfirmedTask2.
 */
package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

class DefaultBranchAddChecker implements BranchAddChecker {
   @Override
   public void validateNewName(@NotNull String newName, @NotNull BranchAccess branchModel) {
      if (newName == null) {
         throwNullArgument(0);
      }

      if (branchModel == null) {
         throwNullArgument(1);
      }
   }

   @Override
   public void prepareBranchAdd(@NotNull CommitRef3 branch, @NotNull BranchAccess branchAccess, @NotNull ShellScope parentWindow,
                                @NotNull Consumer<BranchAddResult> result) {
      if (branch == null) {
         throwNullArgument(2);
      }

      if (branchAccess == null) {
         throwNullArgument(3);
      }

      if (parentWindow == null) {
         throwNullArgument(4);
      }

      if (result == null) {
         throwNullArgument(5);
      }

      // The remote part is dropped, so the existence test uses the local name.
      String name = branch.getNameWithoutRemote();
      if (!branchAccess.localBranchExists(name)) {
         // Calls back synchronously with overwrite false and returns.
         result.accept(new BranchAddResult(branch, false, null));
         return;
      }
      // the branch already exists: ask whether to overwrite it
      OptionDialog dialog = new OptionDialog(
         "sgBranchAddCheckoutOverwriteExisting",
         BranchDialogTexts.addBranchTitle(),
         AddBranchMessages.overwriteQuestion(name),
         AddBranchMessages.differentNameHint(),
         AddBranchMessages.overwriteLabel(),
         true,
         parentWindow);
      // If the question is declined, the consumer is never called and no result is produced.
      dialog.show(new OverwriteConfirmedTask2(this, result, branch));
   }

   /**
    * Throws IllegalArgumentException with a parameter number in the message.
    */
   private static void throwNullArgument(int argIndex) {
      Object[] args = new Object[]{"0"};
      switch (argIndex) {
         case 1:
         case 3:
            args[0] = "1";
            break;
         case 4:
            args[0] = "2";
            break;
         case 5:
            args[0] = "3";
      }

      String msg = String.format("Argument %s for @NotNull parameter must not be null", args);
      throw new IllegalArgumentException(msg);
   }
}
