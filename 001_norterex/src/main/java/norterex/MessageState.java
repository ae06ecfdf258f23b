package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Immutable state of a {@link MessageSession}; every with-method returns a changed copy.
 */
final class MessageState {

    /**
     * The message an operation works on; after a step it holds the result still to be applied.
     */
    @Nullable final CommitMessage original;

    /**
     * The message last applied to the editor, so equal editor text counts as unedited.
     */
    @Nullable final CommitMessage previous;

    /**
     * The streamed text of the running operation.
     */
    @Nullable final TextAccess source;

    /**
     * A generated message kept back together with its owner, or the message last committed.
     */
    @Nullable final CommitMessage selection;

    /**
     * The composer that generated the kept message.
     */
    @Nullable final Object owner;

    @Nullable final IOException error;

    @Nullable final GitConfigException failure;

    final boolean changed;

    @NotNull
    static MessageState initial() {
        return new MessageState(null, null, null, null, null, null, null, false);
    }

    private MessageState(@Nullable CommitMessage original, @Nullable CommitMessage previous, @Nullable TextAccess source,
                         @Nullable CommitMessage selection, @Nullable Object owner, @Nullable IOException error,
                         @Nullable GitConfigException failure, boolean changed) {
        this.original = original;
        this.previous = previous;
        this.source = source;
        this.selection = selection;
        this.owner = owner;
        this.error = error;
        this.failure = failure;
        this.changed = changed;
    }

    @NotNull
    MessageState withOriginal(@Nullable CommitMessage original) {
        return new MessageState(original, previous, source, selection, owner, error, failure, changed);
    }

    @NotNull
    MessageState withPrevious(@Nullable CommitMessage previous) {
        return new MessageState(original, previous, source, selection, owner, error, failure, changed);
    }

    @NotNull
    MessageState withSource(@Nullable TextAccess source) {
        return new MessageState(original, previous, source, selection, owner, error, failure, changed);
    }

    @NotNull
    MessageState withSelection(@Nullable CommitMessage selection) {
        return new MessageState(original, previous, source, selection, owner, error, failure, changed);
    }

    /**
     * Keeps a generated message together with the composer that generated it.
     */
    @NotNull
    MessageState withOwner(@Nullable CommitMessage selection, @Nullable Object owner) {
        return new MessageState(original, previous, source, selection, owner, error, failure, changed);
    }

    @NotNull
    MessageState withError(@Nullable IOException error) {
        return new MessageState(original, previous, source, selection, owner, error, failure, changed);
    }

    @NotNull
    MessageState withFailure(@Nullable GitConfigException failure) {
        return new MessageState(original, previous, source, selection, owner, error, failure, changed);
    }

    @NotNull
    MessageState withChanged(boolean changed) {
        return new MessageState(original, previous, source, selection, owner, error, failure, changed);
    }
}
