/*
 * Offers the subtree split-and-push action and opens the push dialog, whose affirm action is a
 * SubtreeSplitTask. Enabling requires the same conditions as reset plus a ref to push to: the
 * selected ref itself when it has a remote, or else its tracked branch. runFor repeats that
 * resolution and the single prefix lookup before calling runSplit.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SubtreeSplitOperation extends RepositoryActionBase {
   /**
    * Opens the dialog with the prefix as relative text. The callback later reads the prefix and
    * rejoin choice back from this same dialog.
    */
   public static void runSplit(@NotNull CommitRef3 ref, @NotNull FsPath prefix, @NotNull RepositoryInfo repository, @NotNull ActionContext3 context, @NotNull ActionOptions options) {
      SubtreeSplitDialog splitter = SubtreeSplitDialog.createPushDialog(prefix.toRelativeString(), ref, options.getPreferences(), context.getShellScope());
      splitter.setAffirmAction(new SubtreeSplitTask(context, repository, splitter, ref, prefix));
   }

   public SubtreeSplitOperation(@NotNull ActionContext2 context, @NotNull ActionOptions options) {
      super(context, options);
   }

   @Override
   public boolean isEnabledFor(@NotNull RepositoryActionContext context) {
      if (!hasBranch(context.getRepository())) {
         return false;
      } else {
         BranchNode target = SubtreeMergeOperation.findMergeTarget(context);
         if (target == null) {
            return false;
         } else {
            BranchState2 branchState = target.getBranchState();
            return !BranchState2.isResolved(branchState, true) ? false : !branchState.isLocalEmpty() && resolveSplitBranch(target) != null;
         }
      }
   }

   @Override
   public boolean isAvailableFor(@NotNull RepositoryActionContext context) {
      return this.isEnabledFor(context);
   }

   @Override
   public void runFor(@NotNull RepositoryActionContext context) {
      RepositoryInfo repository = context.getRepository();
      BranchNode target = Assertions.requireNotNull(SubtreeMergeOperation.findMergeTarget(context));
      BranchState2 branchState = target.getBranchState();
      FsPath path = branchState.requireSingle(true);
      runSplit(Assertions.requireNotNull(resolveSplitBranch(target)), path, repository, this.repositoryModel, this.repositorySettings);
   }

   /**
    * Returns null when a ref with no remote tracks no branch, and that disables the action.
    */
   @Nullable
   private CommitRef3 resolveSplitBranch(BranchNode target) {
      CommitRef3 ref = target.getState();
      return ref.hasRemote() ? ref : target.getTrackedBranch();
   }
}
