/*
 * Handles a generated message by replacing the whole text. It is built enabled outside
 * prefix-selection mode when the starting text is empty or matches the previous message, and in
 * replace mode even when they differ. On each call it disables itself for good once the live text
 * equals neither the previous message nor its own starting message.
 */
package norterex;

import java.util.Objects;

import lombok.val;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static norterex.Assertions.requireNotNull;
import static norterex.CommitMessage.replaceText;
import static norterex.MessageMode.PREFIX_SELECTION;
import static norterex.MessageMode.REPLACE;
import static norterex.MessageSession.replaceLineBreaks;

/**
 * Replaces the whole text with a refreshed message.
 * <p>
 * Active in replace mode, and in merge mode while the text is empty or still equals the
 * previous message; it stops once the text was changed elsewhere.
 */
class ReplaceStep implements MergeStepContract {

    private @NotNull final CommitMessage original;
    private boolean enabled;
    /**
     * True only for the first apply after creating it with text that differed from previous;
     * passed as the result's last flag.
     */
    private boolean firstApply;

    public static MergeStepContract create(@NotNull CommitMessage original, @NotNull MessageState state, @NotNull MessageMode mode) {
        // "Differs" also covers no previous message or an invalid selection on either side; empty
        // text never counts.
        val patched = !original.text().isEmpty() &&
                (state.previous == null ||
                        !CommitMessage.isSelectionValid(original) ||
                        !CommitMessage.isSelectionValid(state.previous) ||
                        !original.text().equals(state.previous.text()));
        // Replace mode with text "abc" and previous "xyz" is enabled with firstApply true; merge
        // mode with the same texts is disabled.
        val enabled = mode != PREFIX_SELECTION && (!patched || mode == REPLACE);
        return new ReplaceStep(enabled, enabled && patched, original);
    }

    public ReplaceStep(boolean enabled, boolean firstApply, @NotNull CommitMessage original) {
        this.enabled = enabled;
        this.firstApply = firstApply;
        this.original = original;
    }

    @Nullable
    @Override
    public StepResult apply(@NotNull String text,
                            @NotNull MessageState state) {
        if (!enabled) {
            return null;
        }

        val original = requireNotNull(state.original);
        // Someone else edited the text, so the step stops for the rest of this operation.
        if (!Objects.equals(state.previous, original) && !Objects.equals(this.original, original)) {
            enabled = false;
            return null;
        }

        val selection = firstApply;
        // Cleared so only the first successful call carries the flag.
        firstApply = false;
        val replacement = replaceText(original, replaceLineBreaks(original, text));
        return new StepResult(replacement, true, selection);
    }
}
