/*
 * Shared logic for log actions that move the view to a commit related to the selected one; the
 * relation comes from collectCommits. isEnabled requires a selected commit node whose related list
 * is not empty. runAction collects the same list and passes either its only entry or the commit
 * picked in a dialog to viewer.revealCommit, with false and RefSelectionMode.PRESERVE.
 * createForParents and createForChildren return the two concrete variants.
 */
package norterex;

import java.util.List;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

public abstract class LogRelatedCommitAction extends BaseFileAction {
   private final DateFormatFactory selectionSource;
   private final ShellScope settings;
   private final RefLogPanelModel viewer;

   protected abstract List collectCommits(CommitNode commit); // 子类实现

   public static LogRelatedCommitAction createForParents(LogWindowSelection commitSelection, RefLogPanelModel viewer, DateFormatFactory selectionSource, ShellScope settings) {
      return new CommitListParentAction(commitSelection, viewer, selectionSource, settings);
   }

   public static LogRelatedCommitAction createForChildren(LogWindowSelection commitSelection, RefLogPanelModel viewer, DateFormatFactory selectionSource, ShellScope settings) {
      return new CommitListChildAction(commitSelection, viewer, selectionSource, settings);
   }

   // 给用户选择commit弹窗
   public static void selectCommit(List commits, DateFormatFactory format, ShellScope owner, Consumer consumer) {
      // An empty list does nothing and one commit goes straight to the consumer. Two or more open
      // SelectCommitDialog, whose callback passes the chosen commit on.
      if (!commits.isEmpty()) {
         if (commits.size() == 1) {
            consumer.accept((CommitNode)commits.getFirst());
         } else {
            SelectCommitDialog dialog = new SelectCommitDialog(commits, format, owner);
            dialog.show(new SelectCommitCallback(consumer, dialog));
         }
      }
   }

   LogRelatedCommitAction(LogWindowSelection commitSelection, RefLogPanelModel viewer, DateFormatFactory selectionSource, ShellScope settings) {
      super(commitSelection);
      this.viewer = viewer;
      this.selectionSource = selectionSource;
      this.settings = settings;
      // Called only after viewer, selectionSource and settings are assigned, so nothing it reaches
      // through these overrides sees them unset.
      this.refreshState();
   }

   protected final boolean isEnabled(@NotNull LogWindowSelection commitSelection) {
      CommitNode commit = commitSelection.getCommitNode();
      if (commit == null) {
         return false;
      } else {
         List commits = this.collectCommits(commit);
         return commits.size() > 0;
      }
   }

   protected final void runAction(@NotNull LogWindowSelection commitSelection) {
      // requireNotNull relies on isEnabled having already seen a commit node; a selection without
      // one fails here instead of opening anything.
      List commits = this.collectCommits(Assertions.requireNotNull(commitSelection.getCommitNode()));
      // 执行 viewer.selectCommit(select_commit, false, RefSelectionMode.PRESERVE)
      selectCommit(commits, this.selectionSource, this.settings, (Consumer<CommitNode>) (ip) -> this.viewer.revealCommit(ip, false, RefSelectionMode.PRESERVE));
   }

   protected int getPriority(@NotNull LogWindowSelection commitSelection) {
      return commitSelection.getSelectedChange() != null ? -1 : 0;
   }

   @Override
   protected boolean doAccept(@NotNull CommandAwareComponent k) {
      return this.isEnabled((LogWindowSelection)k);
   }

   @Override
   protected int getPriority(@NotNull Object o) {
      return this.getPriority((LogWindowSelection)o);
   }

   @Override
   protected void execute(@NotNull Object o) {
      this.runAction((LogWindowSelection)o);
   }
}
