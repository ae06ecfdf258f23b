package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * State of one commit considered for rewording. Immutable; every change puts a new instance into
 * the reworder's pending commits. While task is set the commit is still composing; afterwards
 * either replacement or error is set, or neither when nothing usable was generated.
 */
final class PendingCommit {
    @NotNull final TreeKey key;
    @NotNull final String message;
    /**
     * Not set together with error, and both stay null while task is set.
     */
    @Nullable final String replacement;
    @Nullable final IOException error;
    /**
     * Non-null only while composing; a state change builds a new PendingCommit rather than
     * changing this one.
     */
    @Nullable final ComposeTask task;

    PendingCommit(@NotNull TreeKey key, @NotNull String message, @Nullable String replacement, @Nullable IOException error, @Nullable ComposeTask task) {
        this.key = key;
        this.message = message;
        this.replacement = replacement;
        this.error = error;
        this.task = task;
    }
}
