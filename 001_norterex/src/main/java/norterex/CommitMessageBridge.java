package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Redirect access to commit message held by a composite commit message editor.
 */
class CommitMessageBridge implements CommitTextHolder {

    final CommitMessageModel dialogContext;

    CommitMessageBridge(AiDialogChooser chooser, CommitMessageModel model) {

        this.dialogContext = model;

    }

    @NotNull
    @Override
    public CommitMessage getMessage() {

        // Returns a snapshot of the editor state as a commit message.
        return this.dialogContext.captureState();

    }

    @Override
    public void setMessage(@NotNull CommitMessage message, boolean ignoreChanges) {

        // Replaces the editor state as a whole with the given message.
        this.dialogContext.restoreState(message);

    }

}
