/*
 * Branch-node action that starts a merge in the node's scoped repository after a chain of checks.
 * The repository must pass checkNotEmptyAndValid, and the attempt ends when the rebase start, the
 * cherry-pick warning or the revert warning returns true. A repository already merging gets a
 * dialog offering AbortMergeAction. Otherwise MergeDialog opens with any Git-flow master warning
 * and MergeDialogAction as its handler. The static checkMergeInProgress lets other actions refuse
 * to run during a merge.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class WorkTreeMergeAction extends AbstractRepositoryItem {
   final MergeActions mergeRunner;
   private final LogRootSettingsProvider mergeSettings;
   private final CacheProvider dialogHost;
   private final ViewContext taskRunner;

   /**
    * Returns true and queues an info message only in MERGING state; every other state returns
    * false and shows nothing.
    */
   public static boolean checkMergeInProgress(@NotNull RepositoryInfo repository, @NotNull ActionContext3 actionContext) {
      if (repository.getRepoState() != RepositoryState.MERGING) {
         return false;
      } else {
         MessageDialogs.showInfoLater("sgMergeInProgress", MergeTexts.getMergeActionLabel(), "There is currently a Merge in progress.", "You have to finish the Merge before you can continue.", false, actionContext.getShellScope());
         return true;
      }
   }

   public WorkTreeMergeAction(MergeActions mergeRunner, BranchNode3 branchNode, LogRootSettingsProvider mergeSettings, CacheProvider dialogHost, ViewContext taskRunner, ActionContext2 actionContext, ActionOptions actionOptions) {
      super(branchNode, actionContext, actionOptions);
      this.mergeRunner = mergeRunner;
      this.mergeSettings = mergeSettings;
      this.dialogHost = dialogHost;
      this.taskRunner = taskRunner;
      // Called after all four fields are assigned.
      this.initialize();
   }

   protected boolean canMerge(@NotNull BranchNode3 branchNode) {
      return RepositoryActionBase.hasBranch(branchNode.getScopedRepo());
   }

   protected void startMerge(@NotNull BranchNode3 branchNode) {
      ScopedRepo repo = Assertions.requireNotNull(branchNode.getScopedRepo());
      ShellScope shellScope = this.context.getShellScope();
      // Order matters: each check may end the attempt, so a repository with a revert in progress
      // never reaches the merging-state prompt or the dialog.
      if (RepositoryActionBase.checkNotEmptyAndValid(repo, MergeTexts.getMergeActionLabel(), shellScope)) {
         if (RebaseActionBase.startRebaseIfAllowed(repo, this.context, this.options)) {
            return;
         }

         if (CherryPickDialogAction.warnIfCherryPickInProgress(repo, this.context)) {
            return;
         }

         if (RevertHandler.warnIfRevertInProgress(repo, this.context)) {
            return;
         }

         if (repo.getRepoState() == RepositoryState.MERGING) {
            // The reset dialog gets AbortMergeAction as its affirm action, and the method returns
            // without opening MergeDialog.
            OptionDialog resetDialog = new OptionDialog("sgMergeResetWorkingTree", MergeTexts.getMergeActionLabel(), "Do you want to reset your working tree?", "Your working tree is in 'merging' state. You may reset it to get out of this state and freshly start over with the merge afterwards.", "Abort Merge", true, this.context.getShellScope());
            resetDialog.setAffirmAction(new AbortMergeAction(this, repo));
            return;
         }

         // The warning may be null; MergeDialog shows it as its message and also gives it to the
         // commit option.
         String warning = GitFlowConfig.getDirectMasterWarning(repo, "merging");
         MergeDialog dialog = new MergeDialog(repo, warning, this.mergeSettings, this.dialogHost, this.taskRunner, this.options.getEditorPair().getFirst(), this.options.getPreferences(), shellScope);
         dialog.show(new MergeDialogAction(this, dialog, repo));
      }

   }

   @Override
   protected boolean isEnabled(@NotNull CommandAwareComponent component) {
      // Casts to BranchNode3, so any other component type throws ClassCastException; enabled when
      // hasBranch accepts the node's scoped repository.
      return this.canMerge((BranchNode3)component);
   }

   @Override
   protected void perform(@NotNull Object item) {
      this.startMerge((BranchNode3)item);
   }
}
