package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * State of a commit message editor: its text, the selection within that text (start equals end
 * for a plain caret) and the line separator the editor uses.
 */
public record CommitMessage(@NotNull String text, @NotNull IntRange selection, @NotNull String lineSeparator) {

    /**
     * A non-empty text that is selected completely, as a prefilled message is, counts as a
     * placeholder: typing would replace it, so it may be replaced as a whole.
     */
    public static boolean isPlaceholder(@NotNull CommitMessage message) {
        return !message.text.isEmpty() && message.selection.start == 0 && message.selection.end == message.text.length();
    }

    /**
     * True when the selection lies within the text.
     */
    public static boolean isSelectionValid(@NotNull CommitMessage message) {
        return message.selection.start >= 0 && message.selection.end <= message.text.length();
    }

    /**
     * Replaces the whole text; the new text is selected.
     */
    @NotNull
    public static CommitMessage replaceText(@NotNull CommitMessage message, @NotNull String text) {
        return new CommitMessage(text, new IntRange(0, text.length()), message.lineSeparator);
    }

    /**
     * Replaces the whole text and keeps the selection, cut back to the end of the new text.
     */
    @NotNull
    public static CommitMessage replaceTextKeepingSelection(@NotNull CommitMessage message, @NotNull String text) {
        final int start = Math.min(message.selection.start, text.length());
        final int end = Math.min(message.selection.end, text.length());
        return new CommitMessage(text, new IntRange(start, end), message.lineSeparator);
    }

    /**
     * Sets the text and puts the caret at its end.
     */
    @NotNull
    public static CommitMessage withText(@NotNull CommitMessage message, @NotNull String text) {
        return new CommitMessage(text, new IntRange(text.length(), text.length()), message.lineSeparator);
    }

    /**
     * Replaces the selection with the inserted text and puts the caret after it.
     */
    @NotNull
    public static CommitMessage replaceSelection(@NotNull CommitMessage message, @NotNull String inserted) {
        final String text = message.text;
        final int start = message.selection.start;
        final String newText = text.substring(0, start) + inserted + text.substring(message.selection.end);
        final int caret = start + inserted.length();
        return new CommitMessage(newText, new IntRange(caret, caret), message.lineSeparator);
    }

    /**
     * Inserts the text as whole lines: on an empty line at the caret, otherwise in front of the
     * caret's line, separated from it by a line separator. The caret is put after the inserted
     * text.
     */
    @NotNull
    public static CommitMessage insertLinewise(@NotNull CommitMessage message, @NotNull String inserted) {
        final String text = message.text;
        final int caret = message.selection.start;
        final int lineStart = text.lastIndexOf('\n', caret - 1) + 1;
        final int lineEnd = text.indexOf(message.lineSeparator, lineStart);
        final boolean emptyLine = lineStart == (lineEnd < 0 ? text.length() : lineEnd);
        final String newText = emptyLine
                               ? text.substring(0, lineStart) + inserted + text.substring(lineStart)
                               : text.substring(0, lineStart) + inserted + message.lineSeparator + text.substring(lineStart);
        final int newCaret = lineStart + inserted.length();
        return new CommitMessage(newText, new IntRange(newCaret, newCaret), message.lineSeparator);
    }
}
