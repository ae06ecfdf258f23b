/*
 * Log-window action that reverts either selected file paths or whole selected commits, handing the
 * repository work to a RollbackCommitProvider built in the constructor. The action applies only
 * when the selected repository has a branch and the selection passes the cherry-pick check; the
 * framework's doAccept and execute cast their argument and route into isApplicable and rollbackTo.
 */
package norterex;

import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

final class LogRevertAction extends PathActionBase {
   private final RevertActions actions;

   public LogRevertAction(LogWindowSelection selection, ActionContext2 actions, ActionOptions options) {
      super(selection);
      this.actions = new RollbackCommitProvider(this, actions, options);
      this.initialize();
   }

   protected boolean isApplicable(@NotNull LogWindowSelection selection) {
      if (selection == null) {
         reportNullArgument(0);
      }

      RepositoryInfo repository = selection.getRepository(true);
      if (!RepositoryActionBase.hasBranch(repository)) {
         return false;
      } else {
         return LogCherryPickAction.canCherryPick(selection);
      }
   }

   /**
    * A pickable change selection means files were picked, so only those paths are reverted against
    * the selection's commit, which must then be present. Otherwise the selected commits are
    * reverted as a whole.
    */
   protected void rollbackTo(@NotNull LogWindowSelection selection) {
      if (selection == null) {
         reportNullArgument(1);
      }

      RepositoryInfo repository = selection.getRepository(true);
      NullablePair<List<ChangeStatusInfo>, Sha1Digest> pSelected = selection.findCommonEntry();
      // A null result from findCommonEntry also leads to the whole-commit branch, whatever the
      // pickable check would say.
      if (pSelected != null && LogCherryPickAction.areAllPickable(selection)) {
         List<FsPath> selectedPaths = pSelected.first.stream().map((change) -> {
            return change.getRef();
         }).collect(Collectors.toList());
         // The commit half of the pair must be non-null at this point; requireNotNull enforces it
         // before revertFiles is called.
         Sha1Digest toId = Assertions.requireNotNull(pSelected.second);
         this.actions.revertFiles(repository, toId, selectedPaths);
      } else {
         List<CommitNode> selectedCommits = this.getSelectedItems(selection);
         this.actions.revertCommits(repository, selectedCommits);
      }

   }

   /**
    * Wraps getSelectedCommits with a check on its result, so callers get a non-null list or an
    * IllegalStateException.
    */
   @NotNull
   private List<CommitNode> getSelectedItems(@NotNull LogWindowSelection selection) {
      if (selection == null) {
         reportNullArgument(2);
      }

      List<CommitNode> selectedCommits = (List) LogCherryPickAction.getSelectedCommits(selection);
      if (selectedCommits == null) {
         reportNullArgument(3);
      }

      return selectedCommits;
   }

   @Override
   protected boolean doAccept(@NotNull CommandAwareComponent k) {
      return this.isApplicable((LogWindowSelection)k);
   }

   @Override
   protected void execute(@NotNull Object o) {
      this.rollbackTo((LogWindowSelection)o);
   }

   /**
    * Code 3 reports a null return as IllegalStateException with the zero-argument message. Every
    * other code reports a null parameter as IllegalArgumentException naming "0"; in the third
    * switch the default writes args[0] and falls into the empty case 3, whose zero-length array is
    * never written.
    */
   private static void reportNullArgument(int additionalParametersCount2) {
      String $$format;
      switch (additionalParametersCount2) {
         case 3:
            $$format = "@NotNull method must not return null";
            break;
         default:
            $$format = "Argument %s for @NotNull parameter must not be null";
      }

      int argCount;
      switch (additionalParametersCount2) {
         case 3:
            argCount = 0;
            break;
         default:
            argCount = 1;
      }

      Object[] args = new Object[argCount];
      
	   switch (additionalParametersCount2) {
      default:
         args[0] = "0";
      case 3:
      }

      String $$msg = String.format($$format, args);
      Object $$exception;
      switch (additionalParametersCount2) {
         case 3:
            $$exception = new IllegalStateException($$msg);
            break;
         default:
            $$exception = new IllegalArgumentException($$msg);
      }

      throw (RuntimeException)$$exception;
   }
}
