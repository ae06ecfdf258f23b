/*
 * Binds the amend-message loader to a CommitDialog: it reports the dialog's amended repository and
 * current message and writes loaded text back into the message panel. The dialog listens through
 * its amend checkbox and asks for the head message on every message edit.
 */
package norterex;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.Nullable;

class CommitTargetSource extends AmendMessageLoader {

   final CommitDialog owner;


   CommitTargetSource(CommitDialog owner, OptionStore optionStore, Executor executor, RepositoryClientFactory environmentFactory, UiThreadExecutor uiThreadExecutor, ShellScope shellScope) {
      super(optionStore, executor, environmentFactory, uiThreadExecutor, shellScope);
      this.owner = owner;
   }


   @Override
   protected RepositoryInfo getCurrentRepository() {
      return this.owner.amendedCommit;
   }

   @Override
   @Nullable
   protected String getCurrentMessage() {
      return this.owner.commitForm.getMessage();
   }

   @Override
   protected void setMessage(String message) {
      this.owner.commitForm.updateMessage(message);
   }

}
