/*
 * Adapts a ModifyCommitsAction to the tree-filter base: a selection matches when that action has a
 * commit for it, and applying a node hands the selection to the action's modify.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class LogModifyCommitAction extends AbstractTreeFilter {

   private final ModifyCommitsAction modifyAction;


   public LogModifyCommitAction(@NotNull LogWindowSelection selection, @NotNull ActionContext3 context, @NotNull ActionOptions options) {
      super(RebaseStrings.getModifyCommitTitle(), selection, context, options);
      this.modifyAction = new ModifyCommitsAction(context, options, "action.modifyCommit.log");
   }

   @Override
   protected boolean matches(@NotNull CommitSelection3 selection) {
      return this.modifyAction.hasCommit(selection);
   }

   @Override
   protected void applyNode(@NotNull CommitSelection3 selection) {
      this.modifyAction.modify(selection);
   }
}
