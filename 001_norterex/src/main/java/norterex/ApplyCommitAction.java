/*
 * Hands the commit under the log selection to ResetToCommitCommand.confirmReset. isApplicable
 * decides whether the action is offered: it needs a resolved ref node, and when requireUnique is
 * set it also needs a repository that has a branch. applyTo then reads that same node and passes
 * its commit id on. doAccept and execute only cast the generic argument to LogWindowSelection and
 * delegate to these two methods.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class ApplyCommitAction extends BaseFileAction {
   private final boolean requireUnique;
   private final ActionContext3 repository;
   private final ActionOptions operation;

   public ApplyCommitAction(boolean requireUnique, @NotNull LogWindowSelection selection, @NotNull ActionContext3 repository, @NotNull ActionOptions operation) {
      super(selection);
      this.requireUnique = requireUnique;
      this.repository = repository;
      this.operation = operation;
      this.init();
   }

   protected boolean isApplicable(@NotNull LogWindowSelection selection) {
      if (this.requireUnique && !RepositoryActionBase.hasBranch(selection.getRepositoryOrNull())) {
         return false;
      } else {
         RefNodeInfo refNode = selection.getRefNode(false);
         // Both calls pass false to getRefNode, as applyTo does, so a node accepted here is the
         // one applyTo later requires to be non-null.
         return selection.hasNode(true) && refNode != null;
      }
   }

   protected void applyTo(@NotNull LogWindowSelection selection) {
      RefNodeInfo refNode = Assertions.requireNotNull(selection.getRefNode(false));
      // The first flag is true only when requireUnique is set and the selected node is not HEAD.
      ResetToCommitCommand.confirmReset(this.requireUnique && !refNode.isHead(),
              true, selection.getRepository(true),
              Assertions.requireNotNull(refNode.getCommitId()),
              this.repository, this.operation.getHistoryProvider(), this.operation);
   }

   @Override
   protected boolean doAccept(@NotNull CommandAwareComponent k) {
      return this.isApplicable((LogWindowSelection)k);
   }

   @Override
   protected void execute(@NotNull Object o) {
      this.applyTo((LogWindowSelection)o);
   }
}
