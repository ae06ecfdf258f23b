/*
 * A background repository step that performs the integrate choice from the finish dialog. It
 * reaches the owning FinishFeature, repository, branches and remote through the handler chain
 * parent.action.parent.consumer and returns whatever integrateFeature returns. In the shown code
 * that is always null, so no follow-up UI task runs.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class FinishDelegate extends AbstractDisabledOperation {
   final FinishDialogHandler parent;

   FinishDelegate(FinishDialogHandler parent, RepoPaths paths) {
      super(paths);
      this.parent = parent;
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

      // The main branch, progress sink and progress flag come from the FinishEdtAction fields, not
      // from this method's parameters. Only output and client come from this run.
      return this.parent.action.parent.consumer.owner.integrateFeature(this.parent.action.parent.consumer.repository, this.parent.action.branch, this.parent.action.parent.consumer.featureBranch, this.parent.action.parent.consumer.trackedBranch, output, this.parent.action.parent.remote, client, this.parent.action.progress, this.parent.action.progressMonitor);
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
