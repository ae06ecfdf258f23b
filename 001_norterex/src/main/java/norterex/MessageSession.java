/*
 * Keeps the current MessageState and the active ApplyOperation for one message field. Every change
 * assigns the value returned by chained with* calls back to state, so each method rewrites only
 * the parts it names. All methods except getState first assert the calling thread through the
 * ThreadChecker. begin resets owner, error and failure before creating the operation that
 * ApplyOperation then checks itself against; commit records a message as both selection and
 * previous and ends any pending original.
 */
package norterex;

import java.io.IOException;

import lombok.val;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Состояние текущего сообщения; полученные сообщения применяются через {@link ApplyOperation}.
 */
class MessageSession {
    /**
     * ApplyOperation and its steps read and replace this field directly.
     */
    @NotNull MessageState state = MessageState.initial();
    /**
     * Replaced by each begin; ApplyOperation methods assert they are still this instance.
     */
    @Nullable ApplyOperation operation;
    private final ThreadChecker threadChecker;

    public MessageSession(@NotNull ThreadChecker threadChecker) {
        this.threadChecker = threadChecker;
    }

    public void setText(@NotNull CommitMessage text) {
        checkThread();
        // Only the first setText sets previous; later calls are ignored until commit replaces it.
        if (state.previous != null) {
            // a previous message is already set
            return;
        }
        state = state.withPrevious(text);
    }

    @Nullable
    public CommitMessage getText() {
        checkThread();
        return state.previous;
    }

    @Nullable
    public TextAccess getSource() {
        checkThread();
        return state.source;
    }

    @Nullable
    public CommitMessage getSelection() {
        checkThread();
        return state.selection;
    }

    @Nullable
    public Object getOwner() {
        checkThread();
        return state.owner;
    }

    @Nullable
    public IOException getError() {
        checkThread();
        return state.error;
    }

    @Nullable
    public GitConfigException getFailure() {
        checkThread();
        return state.failure;
    }

    public boolean isChanged() {
        checkThread();
        return state.changed;
    }

    public void setFailure(@Nullable GitConfigException failure) {
        checkThread();
        // A configuration failure drops any pending original, owner and source along with
        // recording the failure.
        state = state
                .withOriginal(null)
                .withOwner(null, null)
                .withSource(null)
                .withFailure(failure);
    }

    public ApplyOperation begin(@NotNull CommitMessage message, @NotNull Object owner, @NotNull MergeScope policy, @NotNull MessageMode mode) {
        checkThread();
        // Clears results of the previous operation but leaves original, which the new steps read
        // at construction.
        state = state
                .withOwner(null, null)
                .withError(null)
                .withFailure(null);

        this.operation = new ApplyOperation(message, owner, this, policy, mode);
        return operation;
    }

    public void reset() {
        checkThread();
        state = state.withOwner(null, null);
    }

    public void clearFailure() {
        checkThread();
        state = state.withFailure(null);
    }

    public void setSelection(CommitMessage selection) {
        checkThread();
        state = state.withSelection(selection);
    }

    public void commit(CommitMessage text) {
        checkThread();
        // Marks the text as accepted, so later steps compare against it as previous.
        state = state
                .withSelection(text)
                .withPrevious(text)
                .withOriginal(null)
                .withChanged(false);
    }

    @NotNull MessageState getState() {
        return state;
    }

    final void checkThread() {
        threadChecker.assertThread();
    }

    /**
     * Normalizes to "\n" first, then converts; with separator "\r\n", "a\r\nb\nc" becomes
     * "a\nb\nc" and then "a\r\nb\r\nc".
     */
    static String replaceLineBreaks(@NotNull CommitMessage message, @NotNull String text) {
        val newSeparator = message.lineSeparator();
        return text
                .replace(newSeparator, "\n")
                .replace("\n", newSeparator);
    }
}
