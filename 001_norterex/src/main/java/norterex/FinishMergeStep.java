/*
 * A background repository step that carries the dialog's finish choices and delegates to
 * FinishFeature.finishFeature, reached through parent.action.parent.consumer.owner. It is always
 * enabled. The fields are fixed at construction, except for the push manager, which is read only
 * when the step runs.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class FinishMergeStep extends AbstractDisabledOperation {
   final CommitRelation relation;
   final CommitRef3 mainBranch;
   final CommitRef3 featureBranch;
   /**
    * Passed as finishFeature's tracked branch. A null value skips the remote branch deletion.
    */
   final CommitRef3 remoteBranch;
   final Remote remote;
   /**
    * A null message makes finishFeature move main to the feature head instead of writing a merge
    * commit.
    */
   final String message;
   final boolean push;
   final boolean deleteBranch;
   /**
    * The holder is read inside runOnRepository rather than at construction, so a value stored
    * after this step was created is still seen.
    */
   final ObjectHolder pushManagerHolder;
   final FinishDialogHandler parent;

   FinishMergeStep(FinishDialogHandler parent, RepoPaths paths, CommitRelation relation, CommitRef3 mainBranch, CommitRef3 featureBranch, CommitRef3 remoteBranch, Remote remote, String message, boolean push, boolean deleteBranch, ObjectHolder pushManagerHolder) {
      super(paths);
      this.parent = parent;
      this.relation = relation;
      this.mainBranch = mainBranch;
      this.featureBranch = featureBranch;
      this.remoteBranch = remoteBranch;
      this.remote = remote;
      this.message = message;
      this.push = push;
      this.deleteBranch = deleteBranch;
      this.pushManagerHolder = pushManagerHolder;
   }

   @Override
   public boolean isEnabled() {
      return true;
   }

   @Override
   @Nullable
   protected EdtTask runOnRepository(@NotNull TaskContext taskContext, @NotNull RepositoryClient client, @NotNull CommandOutputSink output, @NotNull RepositoryChangeListener changeListener, @NotNull ProgressSink progress, @NotNull Flag progressMonitor) throws GitException {
      // The checks run in parameter order, and the index passed to reportNull is the parameter's
      // position, from 0 for taskContext to 5 for progressMonitor.
      if(taskContext == null) {
         reportNull(0);
      }

      if(client == null) {
         reportNull(1);
      }

      if(output == null) {
         reportNull(2);
      }

      if(changeListener == null) {
         reportNull(3);
      }

      if(progress == null) {
         reportNull(4);
      }

      if(progressMonitor == null) {
         reportNull(5);
      }

      // The branches, message and flags come from this step's fields. The client, output and
      // progress come from the current run.
      return this.parent.action.parent.consumer.owner.finishFeature(this.relation, this.mainBranch, this.featureBranch, this.remoteBranch, this.remote, this.message, this.push, this.deleteBranch, client, (PushManager)this.pushManagerHolder.getNonNullValue(), output, progress);
   }

   private static void reportNull(int index) {
      Object[] args = new Object[1];
      switch(index) {
      case 1:
         args[0] = "1";
         break;
      case 2:
         args[0] = "2";
         break;
      case 3:
         args[0] = "3";
         break;
      case 4:
         args[0] = "4";
         break;
      case 5:
         args[0] = "5";
         break;
      default:
         args[0] = "0";
      }

      String message = String.format("Argument %s for @NotNull parameter must not be null", args);
      IllegalArgumentException exception = new IllegalArgumentException(message);
      throw exception;
   }
}
