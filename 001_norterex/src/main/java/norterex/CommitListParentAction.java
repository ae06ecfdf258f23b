/*
 * Log action whose related commits are the parents of the selected commit. Only collectCommits is
 * specific here; the checks and the reveal path come unchanged from LogRelatedCommitAction.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class CommitListParentAction extends LogRelatedCommitAction {
   CommitListParentAction(LogWindowSelection commitSelection, RefLogPanelModel viewer, DateFormatFactory selectionSource, ShellScope settings) {
      super(commitSelection, viewer, selectionSource, settings);
   }

   @Override
   protected List collectCommits(CommitNode commit) {
      // When there are several parents, runAction opens the selection dialog; a single parent is
      // revealed directly, and none disables the action.
      return commit.getParents();
   }

   /**
    * These overrides only forward to the base class, so enablement and priority match
    * LogRelatedCommitAction.
    */
   @Override
   protected boolean doAccept(@NotNull CommandAwareComponent k) {
      return super.isEnabled((LogWindowSelection)k);
   }

   @Override
   protected int getPriority(@NotNull Object o) {
      return super.getPriority((LogWindowSelection)o);
   }

   @Override
   protected void execute(@NotNull Object o) {
      super.runAction((LogWindowSelection)o);
   }
}
