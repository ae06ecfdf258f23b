package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Carries out the choice made in the {@link PendingMessageDialog} for a generated message that was
 * kept back because the commit message had been edited meanwhile.
 */
class PendingMessageHandler implements OptionHandler {
    @NotNull
    final AiCommitMessageCompose compose;
    @NotNull
    final CommitMessage message;
    @NotNull
    final PendingMessageDialog dialog;
    @NotNull
    final CommitMessageComposer composer;

    PendingMessageHandler(@NotNull AiCommitMessageCompose compose, @NotNull CommitMessage message, @NotNull PendingMessageDialog dialog,
        @NotNull CommitMessageComposer composer) {
        this.compose = compose;
        this.message = message;
        this.dialog = dialog;
        this.composer = composer;
    }

    @Override
    public void handleOption(int option) {
        // 2 is the OK button; cancelling leaves the message pending.
        if (option != 2 || dialog.chosenAction == null) {
            return;
        }

        MessageSession generation = compose.generation;
        switch (dialog.chosenAction) {
            case INSERT -> {
                // INSERT keeps the edited message and puts the generated text in place of its
                // selection; false keeps the edited message out of the archive.
                CommitMessage current = compose.messageAccessor.getMessage();
                compose.applyMessage(CommitMessage.replaceSelection(current, MessageSession.replaceLineBreaks(current, message.text())), false);
                generation.reset();
            }
            case REPLACE -> {
                // The edited message is replaced, so it is archived.
                compose.applyMessage(message, true);
                generation.reset();
            }
            case RESTART -> {
                // The session is reset before the new generation is triggered, and this composer
                // is stored as the active one first.
                generation.reset();
                compose.preferences.putString("ai.commitMessageGeneration.active", composer.getName());
                compose.triggerGeneration("pending-restart", true);
            }
            case RESET -> generation.reset();
        }
        // Runs for every chosen action, after the session has been reset.
        compose.refreshView();
    }
}
