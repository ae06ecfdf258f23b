/*
 * Deletes local branches and refuses to touch the checked-out one unless the low-level property
 * allows it. canDeleteCurrent is the UI-side check and shows a warning. runOnRepository repeats
 * the check and, when it is allowed, detaches HEAD at its current commit before the branches are
 * processed. Both checks read the same static property.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DeleteLocalBranchesOperation extends SingleRepositoryOperation {
   /**
    * Shared by all instances and read with getValueSynchronized each time, so a changed setting is
    * seen.
    */
   private static final BooleanProperty allowDeleteCurrent = new AllowDeleteCurrentBranchProp();
   private final List branches;

   /**
    * Returns true when the property allows it; otherwise it schedules a warning for later and
    * returns false, so callers must stop on false.
    */
   public static boolean canDeleteCurrent(@NotNull ShellScope shell) {
      if (shell == null) {
         throwNullArgument(0);
      }

      if (allowDeleteCurrent.getValueSynchronized()) {
         return true;
      } else {
         MessageDialogs.showWarningLater(
            "sgBranchDeleteCurrentNotPossible",
            UiStrings.deleteLabel(),
            "You can't delete the current branch.",
            "By default, NorteRex disallows to delete the current branch. To skip this restriction, switch to a different branch or set the low-level property 'branch.delete.allowToDeleteCurrentBranch'.",
            false,
            shell);
         return false;
      }
   }

   public DeleteLocalBranchesOperation(@NotNull RepoPaths node, @NotNull List branches) {
      super(node);
      if (node == null) {
         throwNullArgument(1);
      }

      if (branches == null) {
         throwNullArgument(2);
      }

      this.branches = branches;
   }

   @Override
   @Nullable
   protected EdtTask runOnRepository(@NotNull TaskContext context, @NotNull RepositoryClient repo, @NotNull CommandOutputSink output, @NotNull RepositoryChangeListener changedListener, @NotNull ProgressSink progress, @NotNull Flag abort) throws GitException {
      if (context == null) {
         throwNullArgument(3);
      }

      if (repo == null) {
         throwNullArgument(4);
      }

      if (output == null) {
         throwNullArgument(5);
      }

      if (changedListener == null) {
         throwNullArgument(6);
      }

      if (progress == null) {
         throwNullArgument(7);
      }

      if (abort == null) {
         throwNullArgument(8);
      }

      OperationsLog.debug("Remove branches '" + this.branches + " from " + context + ".");
      // Refs are loaded before a possible checkout, and every branch is later passed through this
      // one RepositoryRefs object.
      RepositoryRefs refs = RepositoryRefs.load(repo);
      // A null head state skips the current-branch handling.
      HeadInfo view = repo.openRepository().getHeadState();
      // deleting the current branch requires detaching HEAD first
      if (view != null && this.branches.contains(view.getRef())) {
         // Throwing here, before the checkout, leaves the repository unchanged when deleting the
         // current branch is not allowed.
         if (!allowDeleteCurrent.getValueSynchronized()) {
            throw new GitException(
               "You can't delete the current branch.",
               "By default, NorteRex disallows to delete the current branch. To skip this restriction, switch to a different branch or set the low-level property 'branch.delete.allowToDeleteCurrentBranch'."
            );
         }

         // Checks out the head commit itself, so HEAD stays at the same commit but no longer names
         // the branch about to go. Output goes to OutputListener.ECHO, not to the sink's monitor.
         repo.createGitCheckoutCommand()
            .checkout(
               new DigestLabel(view.getHead()),
               null,
               false,
               false,
               false,
               OutputListener.ECHO,
               SubProgress.createRangeStarted(progress, 0L, 1L, 2L)
            );
      }

      OutputListener monitor = output.getMonitor();

      // Each branch is handed to refs.setRef in list order; with an empty list only the log line
      // and the head lookup happen.
      for (CommitRef3 branch : (List<CommitRef3>) this.branches) {
         refs.setRef(branch, monitor);
      }

      return null;
   }

   /**
    * Throws IllegalArgumentException with a parameter number in the message.
    */
   private static void throwNullArgument(int argIndex) {
      Object[] args = new Object[]{"0"};
      switch (argIndex) {
         case 2:
         case 4:
            args[0] = "1";
            break;
         case 5:
            args[0] = "2";
            break;
         case 6:
            args[0] = "3";
            break;
         case 7:
            args[0] = "4";
            break;
         case 8:
            args[0] = "5";
      }

      String msg = String.format("Argument %s for @NotNull parameter must not be null", args);
      throw new IllegalArgumentException(msg);
   }
}
