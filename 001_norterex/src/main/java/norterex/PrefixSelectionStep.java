package norterex;

import java.util.Objects;

import lombok.val;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static norterex.Assertions.requireNotNull;
import static norterex.MessageMode.PREFIX_SELECTION;
import static norterex.MessageSession.replaceLineBreaks;

/**
 * In prefix-selection mode, puts a refreshed message in front of the current text and
 * selects it; a non-empty selection starting at the beginning is replaced.
 * <p>
 * Otherwise replaces the text keeping the selection, as long as the text was not changed
 * elsewhere.
 */
class PrefixSelectionStep implements MergeStepContract {

    private @NotNull final CommitMessage original;
    private final boolean prefixMode;
    private boolean enabled;

    public static MergeStepContract create(@NotNull CommitMessage original, @NotNull MessageMode mode) {
        return new PrefixSelectionStep(true, original, mode == PREFIX_SELECTION);
    }

    public PrefixSelectionStep(boolean enabled, @NotNull CommitMessage original, boolean prefixMode) {
        this.original = original;
        this.enabled = enabled;
        this.prefixMode = prefixMode;
    }

    @Nullable
    @Override
    public StepResult apply(@NotNull String text, @NotNull MessageState state) {
        if (!enabled) {
            return null;
        }

        val original = requireNotNull(state.original);
        val generated = replaceLineBreaks(original, text);
        // True while the text still equals previous or the starting message.
        val selectionPatched = Objects.equals(state.previous, original) || Objects.equals(this.original, original);
        CommitMessage message;

        if (prefixMode) {
            val newSelection = original.selection();
            val newStart = newSelection.start;
            val newEnd = newSelection.end;

            val currentText = original.text();
            // A non-empty selection starting at 0 is dropped, so "old|rest" selected as "old"
            // becomes generated + "rest".
            val prefix = newStart == 0 && newStart != newEnd ? currentText.substring(newEnd) : currentText;
            message = new CommitMessage(generated + prefix, new IntRange(0, generated.length()), original.lineSeparator());
        } else {
            message = CommitMessage.replaceTextKeepingSelection(original, generated);

            // Outside prefix mode edited text disables this step permanently.
            if (!selectionPatched) {
                // the text was changed elsewhere, stop
                enabled = false;
                return null;
            }
        }

        return new StepResult(message, selectionPatched, false);
    }
}
