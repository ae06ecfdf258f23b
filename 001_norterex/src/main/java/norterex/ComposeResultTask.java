package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs one generation request in the composer's task queue and applies the streamed text to the
 * commit message on the UI thread, through an {@link ApplyOperation} of the composer's session.
 * Once the request is no longer the current one, its output is dropped.
 */
class ComposeResultTask implements StoppableTask {
    @NotNull
    final AiCommitMessageCompose compose;
    @NotNull
    final CommitMessageComposer option;
    @NotNull
    final CommitMessagePrompt prompt;
    @NotNull
    final GenerationTask task;
    @NotNull
    final String requestId;
    @NotNull
    final String lastAppliedKey;
    /**
     * Only set when the user invoked the generation; failures are then also shown in a dialog.
     */
    @Nullable
    final ShellScope owner;

    ComposeResultTask(@NotNull AiCommitMessageCompose compose, @NotNull CommitMessageComposer option, @NotNull CommitMessagePrompt prompt,
        @NotNull GenerationTask task, @NotNull String requestId, @NotNull String lastAppliedKey, @Nullable ShellScope owner) {
        this.compose = compose;
        this.option = option;
        this.prompt = prompt;
        this.task = task;
        this.requestId = requestId;
        this.lastAppliedKey = lastAppliedKey;
        this.owner = owner;
    }

    @Override
    public String getName() {
        return "AI Commit Message Compose";
    }

    @Override
    public void run2(@NotNull Flag flag) throws CancelledException4 {
        ApplyOperation operation = (ApplyOperation) DisplayManager.syncCall(this::begin, compose.disposeCheck);
        if (operation == null) {
            return;
        }

        try {
            task.run(output -> onOutput(operation, (TextAccess) output),
                reasoning -> onReasoning((TextAccess) reasoning),
                failure -> onFailure(operation, (IOException) failure),
                flag);
        } finally {
            DisplayManager.syncExec(() -> finish(operation), compose.disposeCheck);
        }
    }

    /**
     * Returns null when the request was cancelled or replaced before it started.
     */
    @Nullable
    private ApplyOperation begin() {
        if (!requestId.equals(compose.requestId)) {
            return null;
        }

        compose.setReasoningActive(true);
        CommitMessage current = compose.messageAccessor.getMessage();
        return compose.generation.begin(current, option, (MergeScope) compose.modeSupplier.get(), prompt.getMode());
    }

    private boolean isCurrent(@NotNull ApplyOperation operation) {
        return requestId.equals(compose.requestId) && compose.generation.operation == operation;
    }

    /**
     * Called with all text streamed so far.
     */
    private void onOutput(@NotNull ApplyOperation operation, @NotNull TextAccess output) {
        if (AiCommitMessageCompose.simulatedTokenDelay > 0) {
            try {
                Thread.sleep(AiCommitMessageCompose.simulatedTokenDelay);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        String text = output.substring(0, output.length());
        DisplayManager.syncExec(() -> {
            if (!isCurrent(operation) || operation.isAborted()) {
                return;
            }

            MessageSession session = compose.generation;
            // The steps work on the message as it is in the editor now.
            session.state = session.state.withOriginal(compose.messageAccessor.getMessage());
            operation.applySource(output);
            if (operation.isAborted()) {
                return;
            }

            operation.applyText(text);
            CommitMessage result = session.getState().original;
            if (result != null) {
                compose.applyMessage(result, session.isChanged());
            }
        }, compose.disposeCheck);
    }

    /**
     * Reasoning output is shown in the status while the request runs.
     */
    private void onReasoning(@NotNull TextAccess reasoning) {
        compose.reasoningText.set(reasoning);
        compose.refreshTimer.requestRun();
    }

    private void onFailure(@NotNull ApplyOperation operation, @NotNull IOException failure) {
        DisplayManager.syncExec(() -> {
            if (!isCurrent(operation)) {
                return;
            }

            operation.fail(failure);
            if (owner != null) {
                compose.reportError("The commit message could not be generated.", failure, owner);
            }
        }, compose.disposeCheck);
    }

    private void finish(@NotNull ApplyOperation operation) {
        compose.reasoningText.set(null);
        if (isCurrent(operation)) {
            MessageSession session = compose.generation;
            CommitMessage current = compose.messageAccessor.getMessage();
            session.state = session.state.withOriginal(current);
            operation.finish();

            CommitMessage result = session.getState().original;
            if (result != null && result != current) {
                compose.applyMessage(result, session.isChanged());
            } else {
                session.state = session.state.withOriginal(null);
            }

            // Remembered, so the message is recognized as the generated one when the repository is
            // selected again.
            CommitMessage applied = session.getText();
            if (applied != null && !operation.isAborted() && session.getError() == null) {
                compose.preferences.putString(lastAppliedKey, applied.text().replace("\r\n", "\n"));
            }
        }
        compose.setReasoningActive(false);
    }
}
