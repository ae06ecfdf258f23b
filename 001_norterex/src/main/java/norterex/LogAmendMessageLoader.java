package norterex;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.Nullable;

/**
 * Connects the amend message loader to the commit view's selected repository and message.
 */
class LogAmendMessageLoader extends AmendMessageLoader {

   final LogViewModel owner;


   LogAmendMessageLoader(LogViewModel owner, OptionStore optionStore, Executor executor, RepositoryClientFactory environmentFactory, UiThreadExecutor uiThreadExecutor, ShellScope shellScope) {
      super(optionStore, executor, environmentFactory, uiThreadExecutor, shellScope);
      this.owner = owner;
   }

   /**
    * Loads the HEAD commit's message, as loadHeadMessage does.
    */
   public void run() {
      this.loadHeadMessage();
   }


   @Override
   @Nullable
   protected RepositoryInfo getCurrentRepository() {
      return this.owner.state.selected;
   }

   @Override
   @Nullable
   protected String getCurrentMessage() {
      return this.owner.message;
   }

   @Override
   protected void setMessage(String message) {
      this.owner.setCommitDraft(CommitMessage.withText(this.owner.getCommitDraft(), message), true);
   }

}
