package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Navigates to the parents of the selected commit.
 */
class CommitListParentAction extends LogRelatedCommitAction {
   CommitListParentAction(CommitSelection6 commitSelection, RefLogPanelModel viewer, DateFormatFactory selectionSource, ShellScope settings) {
      super(commitSelection, viewer, selectionSource, settings);
   }

   @Override
   protected List collectCommits(CommitNode commit) {
      return commit.getParents();
   }

   /**
    * These overrides only forward to the base class, so enablement and priority match
    * LogRelatedCommitAction.
    */
   @Override
   protected boolean doAccept(@NotNull CommandAwareComponent k) {
      return super.isEnabled((CommitSelection6)k);
   }

   @Override
   protected int getPriority(@NotNull Object o) {
      return super.getPriority((CommitSelection6)o);
   }

   @Override
   protected void execute(@NotNull Object o) {
      super.runAction((CommitSelection6)o);
   }
}
