/*
 * Background repository operation that makes the working tree match a given commit while HEAD ends
 * where it started, optionally staging the differences. It refuses a dirty working tree, moves
 * HEAD to the commit and back by way of a temporary tag, sets a commit message from the rollback
 * template when none is pending, and then notifies listeners of the change.
 */
package norterex;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class SetWorkingTreeToCommitTask extends SingleRepositoryOperation {
   private final Sha1Digest commitId;
   private final boolean stage;

   public SetWorkingTreeToCommitTask(@NotNull RepoPaths d, @NotNull Sha1Digest commitId, boolean stage) {
      super(d);
      if (d == null) {
         reportNullArgument(0);
      }

      if (commitId == null) {
         reportNullArgument(1);
      }

      this.commitId = commitId;
      this.stage = stage;
   }

   @Override
   @Nullable
   protected EdtTask runOnRepository(@NotNull TaskContext side, @NotNull RepositoryClient workTree, @NotNull CommandOutputSink commandOutput, @NotNull RepositoryChangeListener changeListener, @NotNull ProgressSink progressMonitor, @NotNull Flag monitor) throws GitException {
      if (side == null) {
         reportNullArgument(2);
      }

      if (workTree == null) {
         reportNullArgument(3);
      }

      if (commandOutput == null) {
         reportNullArgument(4);
      }

      if (changeListener == null) {
         reportNullArgument(5);
      }

      if (progressMonitor == null) {
         reportNullArgument(6);
      }

      if (monitor == null) {
         reportNullArgument(7);
      }

      LOG.debug("Set working tree of " + side + " to " + this.commitId + " (stage=" + this.stage + ").");
      WorkTreeCommand inputs = workTree.createWorkTreeCommand();
      // Any local change aborts here, before the tag or either reset is made, so nothing has to be
      // undone.
      if (!inputs.isCleanWorkingTree(false, DirtyScope.ALL)) {
         throw new GitException("The working tree has local changes.");
      } else {
         OutputListener outputListener = commandOutput.getMonitor();
         // The tag name carries a yyMMdd-HHmmss timestamp; the tag marks the original HEAD so the
         // second reset can return to it after HEAD has moved to the target commit.
         String backupBranchName = "temp-norterex-set-workingtree-to-" + (new SimpleDateFormat("yyMMdd-HHmmss")).format(new Date());
         workTree.createTagCreateCommand().createTag(backupBranchName, null, false, false, null, outputListener);
         ResetCommand commitRefInputs = workTree.createResetCommand();
         // In git terms, a keep reset moves HEAD to the target and updates the index and
         // working-tree files that differ from it.
         commitRefInputs.checkoutFiles(false, outputListener, new DigestLabel(this.commitId), GitResetMode.KEEP, SubProgress.subRangeStarted(progressMonitor, 1L, 10L));
         // Resetting back to the tag restores HEAD; SOFT leaves index and working tree at the
         // target content so the differences show as staged, while MIXED also resets the index so
         // they remain only as working-tree changes.
         GitResetMode resetMode = this.stage ? GitResetMode.SOFT : GitResetMode.MIXED;
         commitRefInputs = workTree.createResetCommand();
         commitRefInputs.checkoutFiles(false, outputListener, CommitRef3.fromName(backupBranchName), resetMode, SubProgress.subRangeStarted(progressMonitor, 5L, 10L));
         workTree.createTagDeleteCommand().deleteTag(backupBranchName, outputListener);
         Repository6 repository = workTree.openRepository();
         // A pending merge message is left as is. If the template contains {0} or {1}, they are
         // replaced by the short commit id and the commit message; otherwise the template goes to
         // formatRevertMessage with the same two values. An empty result sets no message.
         if (StringUtils.isNullOrEmpty(repository.getMergeMessage())) {
            Commit2 commit = repository.getCommit(this.commitId);
            String template = RollbackToCommitAction.messageTemplateProperty.getNonNullValue();
            String fullMessage;
            if (!template.contains("{0}") && !template.contains("{1}")) {
               fullMessage = RevertOperation.formatRevertMessage(template, ObjectIds.toShortString(commit.getId()), commit.getMessage());
            } else {
               fullMessage = template.replace("{0}", ObjectIds.toShortString(commit.getId()));
               fullMessage = fullMessage.replace("{1}", commit.getMessage());
            }

            if (fullMessage.length() > 0) {
               repository.setMergeMessage(fullMessage);
            }
         }

         changeListener.notifyChanged(side, ChangeType.INFINITY, false);
         return null;
      }
   }

   /**
    * Maps each check code to the argument index shown in the message, for example code 4 names
    * "2"; every path throws IllegalArgumentException.
    */
   private static void reportNullArgument(int additionalParametersCount1) {
      String $$message;
      
	   switch (additionalParametersCount1) {
      case 1:
      case 3:
         $$message = "1";
         break;
      case 4:
         $$message = "2";
         break;
      case 5:
         $$message = "3";
         break;
      case 6:
         $$message = "4";
         break;
      case 7:
         $$message = "5";
         break;
      default:
         $$message = "0";
      }

      String $$msg = String.format("Argument %s for @NotNull parameter must not be null", $$message);
      throw new IllegalArgumentException($$msg);
   }
}
