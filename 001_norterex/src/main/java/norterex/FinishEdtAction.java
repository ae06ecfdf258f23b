/*
 * A UI-thread task that opens the Finish Feature dialog using state gathered by
 * FinishPrepareOperation. It passes the dialog's outcome to a FinishDialogHandler. The fields are
 * read later through the handler's action reference, for example by FinishDelegate for branch,
 * progress and progressMonitor.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

class FinishEdtAction implements EdtTask {
   /**
    * These values are passed straight to the dialog as its push and pull-request settings.
    */
   final boolean pushRequested;
   final boolean pullRequested;
   final PullRequestActionState pullRequestState;
   final CommitRef3 branch;
   final ProgressSink progress;
   final Flag progressMonitor;
   final ObjectHolder holder;
   final Path path;
   final RepositoryClient client;
   final MultiMap messages;
   final FinishPrepareOperation parent;

   FinishEdtAction(FinishPrepareOperation parent, boolean pushRequested, boolean pullRequested, PullRequestActionState pullRequestState, CommitRef3 branch, ProgressSink progress, Flag progressMonitor, ObjectHolder holder, Path path, RepositoryClient client, MultiMap messages) {
      this.parent = parent;
      this.pushRequested = pushRequested;
      this.pullRequested = pullRequested;
      this.pullRequestState = pullRequestState;
      this.branch = branch;
      this.progress = progress;
      this.progressMonitor = progressMonitor;
      this.holder = holder;
      this.path = path;
      this.client = client;
      this.messages = messages;
   }

   @Override
   public void runInEdt(@NotNull ShellScope scope) {
      if(scope == null) {
         reportNull(0);
      }

      // The third argument is true only when a remote was resolved. The merge-message holder is
      // shared with FinishFeature, so text left in it from an earlier run is shown again.
      FinishFeatureDialog dialog = new FinishFeatureDialog(this.parent.consumer.featureBranch, this.parent.consumer.relation.getHead(), this.parent.remote != null, this.pushRequested, this.pullRequested, this.parent.consumer.context.getUiContext().getBugtraqInfo(), this.parent.consumer.context.getUiContext().getEditorPair().getFirst(), this.parent.consumer.owner.mergeMessage, this.parent.consumer.repository, this.parent.consumer.owner.options, this.pullRequestState, scope);
      // The handler receives this action, the dialog and the scope, so after the user answers it
      // can still reach the prepared state and the consumer behind it.
      dialog.show(new FinishDialogHandler(this, dialog, scope));
   }

   /**
    * Only runInEdt's single parameter is checked, so the message always names argument 0.
    */
   private static void reportNull(int index) {
      String message = String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"});
      IllegalArgumentException exception = new IllegalArgumentException(message);
      throw exception;
   }
}
