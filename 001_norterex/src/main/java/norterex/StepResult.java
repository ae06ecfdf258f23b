package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Result of a {@link MergeStepContract}: the new message, whether the step handled the text, and
 * whether the selection asks to be kept.
 */
final class StepResult {
    /**
     * All fields are final, so a step reports its outcome only by returning a new result.
     */
    @NotNull final CommitMessage message;
    final boolean handled;
    final boolean keepSelection;

    StepResult(@NotNull CommitMessage message, boolean handled, boolean keepSelection) {
        this.message = message;
        this.handled = handled;
        this.keepSelection = keepSelection;
    }
}
