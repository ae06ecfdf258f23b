/*
 * Background operation that removes each given ref with the repository's ref command, in list
 * order. It holds no state beyond the list and returns no follow-up task.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DeleteBranchesOperation extends SingleRepositoryOperation {
   /**
    * Raw list; runOnRepository reads its elements as CommitRef3.
    */
   private final List branches;

   /**
    * The list is stored as given, not copied, so later changes by the caller are seen when the
    * operation runs.
    */
   public DeleteBranchesOperation(@NotNull RepoPaths node, @NotNull List branches) {
      super(node);
      if (node == null) {
         throwNullArgument(0);
      }

      if (branches == null) {
         throwNullArgument(1);
      }

      this.branches = branches;
   }

   @Override
   @Nullable
   protected EdtTask runOnRepository(@NotNull TaskContext context, @NotNull RepositoryClient repo, @NotNull CommandOutputSink output, @NotNull RepositoryChangeListener changedListener, @NotNull ProgressSink progress, @NotNull Flag abort) throws GitException {
      if (context == null) {
         throwNullArgument(2);
      }

      if (repo == null) {
         throwNullArgument(3);
      }

      if (output == null) {
         throwNullArgument(4);
      }

      if (changedListener == null) {
         throwNullArgument(5);
      }

      if (progress == null) {
         throwNullArgument(6);
      }

      if (abort == null) {
         throwNullArgument(7);
      }

      // Logs the whole list before any deletion.
      OperationsLog.debug("Remove branch '" + this.branches + " from " + context + ".");

      // An empty list deletes nothing. If a deletion throws GitException, the refs already removed
      // stay removed and the rest are not tried.
      for (CommitRef3 branch : (List<CommitRef3>) this.branches) {
         repo.createRefCommand().deleteRef(branch, output.getMonitor());
      }

      return null;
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
            break;
         case 6:
            args[0] = "4";
            break;
         case 7:
            args[0] = "5";
      }

      String msg = String.format("Argument %s for @NotNull parameter must not be null", args);
      throw new IllegalArgumentException(msg);
   }
}
