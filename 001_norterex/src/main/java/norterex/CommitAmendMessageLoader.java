package norterex;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.Nullable;

/**
 * Connects the amend message loader to the commit controller's current root and message.
 */
class CommitAmendMessageLoader extends AmendMessageLoader {

    final CommitController owner;

    CommitAmendMessageLoader(CommitController owner, OptionStore optionStore, Executor executor, RepositoryClientFactory environmentFactory, UiThreadExecutor uiThreadExecutor, ShellScope shellScope) {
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
        return this.owner.currentRepo;
    }

    @Override
    @Nullable
    protected String getCurrentMessage() {
        return this.owner.message;
    }

    /**
     * The replaced text is archived in the message history.
     */
    @Override
    protected void setMessage(String message) {
        this.owner.setMessage(CommitMessage.withText(this.owner.getMessageState(), message), true);
    }
}
