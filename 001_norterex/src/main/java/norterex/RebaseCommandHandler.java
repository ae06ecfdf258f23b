/*
 * Branch-view command that rebases HEAD onto the selected branch: the overridden isEnabled,
 * isVisible and perform hooks cast their argument to BranchNode3 and delegate to RebaseHelper.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class RebaseCommandHandler extends AbstractRepositoryItem {
   public RebaseCommandHandler(BranchNode3 branch, ActionContext2 parent, ActionOptions regExs) {
      super(branch, parent, regExs);
      this.initialize();
   }

   protected boolean isRebaseEnabled(@NotNull BranchNode3 branch) {
      if (branch.getRepositoryOrNull() == null) {
         return false;
      } else {
         return RebaseHelper.hasTargetCommit(branch.getBranchNode());
      }
   }

   /**
    * Visibility is RebaseHelper.isRebaseBlocked: hidden for non-selectable nodes and for flow
    * feature branches, shown otherwise.
    */
   protected boolean isRebaseVisible(@NotNull BranchNode3 branch) {
      return RebaseHelper.isRebaseBlocked(branch.getBranchNode(), branch.getRepositoryOrNull());
   }

   /**
    * Requires a ref and a repository; conflict output patterns come from the key git.rebase and
    * the options' rebase confirmation store.
    */
   protected void executeRebase(@NotNull BranchNode3 branch) {
      RebaseHelper.rebaseSelection(branch.getBranchNode().requireRef(), (RepositoryInfo)Assertions.requireNotNull(branch.getRepository()), this.context, this.options, OutputPatterns.forConflicts("git.rebase", this.options.getRebaseConfirmationStore()));
   }

   @Override
   protected boolean isEnabled(@NotNull CommandAwareComponent component) {
      return this.isRebaseEnabled((BranchNode3)component);
   }

   @Override
   protected boolean isVisible(@NotNull Object source) {
      return this.isRebaseVisible((BranchNode3)source);
   }

   @Override
   protected void perform(@NotNull Object source) {
      this.executeRebase((BranchNode3)source);
   }
}
