/*
 * Handles a generated message only in merge mode with the description scope, when the starting
 * text is blank, a placeholder or has an empty body. While the text still equals what this step
 * last wrote, it replaces it whole and selects the new subject; once it differs, the current
 * subject line is kept and only the generated body is put after it. State carried between calls is
 * lastMessage and the pending flag.
 */
package norterex;

import lombok.val;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static java.lang.Math.min;
import static norterex.Assertions.requireNotNull;
import static norterex.MergeScope.DESCRIPTION;
import static norterex.MessageMode.MERGE;
import static norterex.MessageSession.replaceLineBreaks;

/**
 * Merges a refreshed message in merge mode for the description scope.
 * <p>
 * While the current text is still the last generated one, it is replaced completely and
 * the new subject gets selected. Otherwise the current subject is kept and only the body
 * is replaced.
 */
class MergeStep implements MergeStepContract {

    /**
     * Fixed at creation; when false, apply always returns null.
     */
    private final boolean enabled;
    /**
     * Text this step last produced; null once the user's text diverges, after which the subject is
     * kept.
     */
    private @Nullable String lastMessage;
    /**
     * Starts equal to enabled and only goes from true to false; it is the handled flag of each
     * result.
     */
    private boolean pending;

    public static MergeStepContract create(@NotNull CommitMessage original, @NotNull MergeScope policy, @NotNull MessageMode mode) {
        val text = original.text();
        // Placeholder or blank text counts as generated, so it is remembered as lastMessage and
        // replaced whole on the first call.
        val patched = text.isBlank() || CommitMessage.isPlaceholder(original);
        val enabled = mode == MERGE && policy == DESCRIPTION && (patched || isBodyEmpty(text));
        return new MergeStep(enabled, patched ? text : null);
    }

    public MergeStep(boolean enabled, @Nullable String lastMessage) {
        this.enabled = enabled;
        this.pending = enabled;
        this.lastMessage = lastMessage;
    }

    @Override
    @Nullable
    public StepResult apply(@NotNull String text, @NotNull MessageState state) {
        if (!enabled) {
            return null;
        }

        // subject is everything before the first line separator, or the whole text when there is
        // none.
        val original = requireNotNull(state.original);
        val preparedText = original.text();
        val newLine = preparedText.indexOf(original.lineSeparator());
        val subject = newLine < 0 ? preparedText : preparedText.substring(0, newLine);
        val selection = original.selection();
        val refreshed = lastMessage != null && lastMessage.equals(preparedText);

        // A selection reaching past the subject into a non-empty body counts as user interest, so
        // later results are reported as not handled.
        if (newLine >= 0 && selection.end > newLine && !isBodyEmpty(preparedText.substring(0, selection.end)) && !refreshed) {
            pending = false;
        }

        // The first blank line splits subject from body; "Fix\n\nMore" gives subject "Fix" and
        // body "\n\nMore", so the body keeps its blank line.
        val separatorIndex = text.indexOf("\n\n");
        val newSubject = replaceLineBreaks(original, separatorIndex < 0 ? text : text.substring(0, separatorIndex));
        val newBody = replaceLineBreaks(original, separatorIndex < 0 ? "" : text.substring(separatorIndex));
        // Still showing our own last output, so the whole text is replaced and
        // 0..newSubject.length() selected.
        if (refreshed) {
            lastMessage = newSubject + newBody;
            val replacement = new CommitMessage(replaceLineBreaks(original,lastMessage),
                    new IntRange(0, newSubject.length()), original.lineSeparator());
            return new StepResult(replacement, pending, false);
        } else {
            // After this branch refreshed never becomes true again, so the subject stays the
            // user's.
            lastMessage = null;
            if (newBody.isEmpty()) {
                // no body generated, keep the current text
                return new StepResult(original, true, false);
            } else {
                val newText = subject + newBody;
                val replacement = replaceLineBreaks(original, newText);
                // The old selection is clamped to the new length: 5..30 over a 20-character result
                // becomes 5..20.
                val newSelection = new CommitMessage(replacement,
                        new IntRange(min(selection.start, replacement.length()), min(selection.end, replacement.length())),
                        original.lineSeparator());
                return new StepResult(newSelection, pending, false);
            }
        }
    }

    /**
     * The body starts at the first '\n' with CRLF normalized; "Subject\n" and "Subject\n\n" are
     * empty, "Subject\n\nx" is not, and no newline at all counts as empty.
     */
    private static boolean isBodyEmpty(String message) {
        val newLine = message.indexOf('\n');
        if (newLine < 0) {
            return true;
        }
        val body = message.substring(newLine).replace("\r\n", "\n");
        return body.equals("\n") || body.equals("\n\n");
    }
}
