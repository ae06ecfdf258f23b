/*
 * Offers the subtree reset action and, once it is confirmed, hands the work to SubtreeResetTask.
 * The action is enabled only when the repository has a branch, a branch-like ref is selected, and
 * that ref's branch state is resolved and not empty. isAvailableFor gives the same answer as
 * isEnabledFor. runFor takes the single prefix path from the branch state and calls the static
 * runReset, which takes the ref, prefix and context directly.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class SubtreeResetOperation extends RepositoryActionBase {
   public static void runReset(@NotNull NamedRef2 ref, @NotNull FsPath prefix, @NotNull RepositoryInfo repository, @NotNull ActionContext3 context) {
      ShellScope shellScope = context.getShellScope();
      RepoContext4 repositoryContext = repository.getRefDatabase();
      // HEAD and the ref are resolved before the dialog opens, so the mainline and split hashes
      // written to the commit are the ones current when the dialog was shown. A null HEAD value
      // fails requireNotNull.
      Sha1Digest mainlineRef = Assertions.requireNotNull(repositoryContext.getHeadValue());
      Sha1Digest splitHash = repositoryContext.resolveValue(ref);
      String subtreeDir = prefix.toRelativeString();
      OptionDialog warningDialog = new OptionDialog("sgSubtreeReset", SubtreeLabels.getSubtreeResetTitle(), "Do you want to reset subtree '" + subtreeDir + "'?", "This will reset the sub-directory '" + subtreeDir + "' in your main history to the same state as in the subtree history at '" + ref.getShortName() + "'.\n\nChanges in the sub-directory which are only present in your main history commits will be lost. Only use this operation after your changes have been merged into the subtree history!", SubtreeLabels.getResetTitle(), true, shellScope);
      warningDialog.setAffirmAction(new SubtreeResetTask(context, repository, ref, prefix, splitHash, shellScope, subtreeDir, mainlineRef));
   }

   public SubtreeResetOperation(@NotNull ActionContext2 context, @NotNull ActionOptions options) {
      super(context, options);
   }

   @Override
   public boolean isEnabledFor(@NotNull RepositoryActionContext context) {
      if (!hasBranch(context.getRepository())) {
         return false;
      } else {
         BranchNode selection = SubtreeMergeOperation.findMergeTarget(context);
         if (selection == null) {
            return false;
         } else {
            BranchState2 branchState = selection.getBranchState();
            return !BranchState2.isResolved(branchState, true) ? false : !branchState.isLocalEmpty();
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
      BranchNode selection = SubtreeMergeOperation.findMergeTarget(context);
      selection = Assertions.requireNotNull(selection);
      CommitRef3 ref = selection.getState();
      BranchState2 branchState = selection.getBranchState();
      // requireSingle(true) yields the subtree's one directory path; isEnabledFor has already
      // required a resolved, non-empty branch state.
      FsPath prefix = branchState.requireSingle(true);
      runReset(ref, prefix, repository, this.repositoryModel);
   }
}
