/*
 * Decides what happens to lines that Git would treat as comments in a commit message, following
 * the comment mode from the commit settings. configure builds the line predicate: it uses
 * core.commentChar, falls back to '#', and uses a predicate that matches nothing in LITERAL mode.
 * processMessage and checkAndCommit both strip lines through that predicate. checkAndCommit then
 * passes the final text to a consumer, either directly or from the handler of a dialog that offers
 * the original or the stripped message.
 */
package norterex;

import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CommentLineHandler {
    /**
     * Raw predicate that rejects every line, so no line counts as a comment until configure
     * installs a real filter, and none does in LITERAL mode.
     */
    public static final Predicate NO_MATCH = line -> false;

    private final CommitEnvironment settings;
    private Predicate<String> commentFilter;
    /**
     * Stays '#' unless configure reads a non-empty core.commentChar; the dialog texts also show
     * it.
     */
    private String commentChar;

    public CommentLineHandler(@NotNull CommitEnvironment settings) {
        this.commentFilter = NO_MATCH;
        this.commentChar = "#";
        this.settings = settings;
    }

    public void configure(@Nullable RepositoryInfo repository) {
        // In LITERAL mode the comment character is not read at all, and every line is kept.
        if (getCommentMode() == SubjectChoice.LITERAL) {
            this.commentFilter = NO_MATCH;
            return;
        }

        Config config = repository != null ? repository.getCredentials() : null;
        String commentChar = ConfigKey.CORE_COMMENT_CHAR.getStringValue(config);
        // An empty config value keeps the previous character instead of matching every line.
        if (commentChar.length() >= 1) {
            this.commentChar = commentChar;
        }

        // The lambda reads the field on each test, and a multi-character value is matched as a
        // prefix.
        this.commentFilter = line -> line.startsWith(this.commentChar);
    }

    @NotNull
    public Predicate<String> getCommentFilter() {
        Predicate<String> filter = this.commentFilter;
        return filter;
    }

    public String processMessage(@NotNull String message) {
        // Only DISCARD strips here; every other mode returns the message unchanged.
        return getCommentMode() == SubjectChoice.DISCARD ? this.stripComments(message) : message;
    }

    public void checkAndCommit(@NotNull String message, @NotNull ShellScope shellScope, @NotNull Consumer<String> onAccept) {
        SubjectChoice commentMode = getCommentMode();
        if (commentMode == SubjectChoice.LITERAL) {
            onAccept.accept(message);
        } else {
            String stripped = this.stripComments(message);
            // stripComments returns the same string when no line matched, so equality means the
            // message had no comment lines.
            if (Objects.equals(stripped, message)) {
                onAccept.accept(stripped);
            } else {
                // DISCARD commits the stripped text silently, but if stripping leaves nothing it
                // still falls through to the dialog.
                if (commentMode == SubjectChoice.DISCARD && stripped.length() > 0) {
                    onAccept.accept(stripped);
                } else {
                    String title = CommitStrings.getCommitLabel();
                    String question = "Should comment lines be committed as-is?";
                    String help = "For advanced comment-handling you may consider to use Git's config option 'core"
                          + ".commentChar'.";
                    String optionAsIs = "Commit As-Is";
                    String optionStrip = "Strip Comments";
                    // If every line is a comment, stripping would leave an empty message, so only
                    // the as-is choice is offered. Otherwise the two-choice dialog lets the user
                    // keep or strip the lines.
                    if (stripped.isBlank()) {
                        String reason = "The commit message contains only lines starting with " + commentChar
                              + " which Git would treat as comment (and thus strip from the message).\n\n" + help;
                        OptionDialog dialog = new OptionDialog("sgCommitMessageContainsOnlyComments", title, question, reason, optionAsIs, true, shellScope);
                        dialog.show(new CommitAsIsAction(this, onAccept, message));
                    } else {
                        String reason = "The commit message contains lines starting with " + commentChar
                              + " which Git would treat as comment (and thus strip from the message).\n\n" + help + "\n\n" + "If you always want to keep or strip comment lines, you can configure this in the Preferences.";
                        AffirmationDialog dialog = new AffirmationDialog("sgCommitMessageContainsComments", title, question, reason, optionAsIs, optionStrip, true, true, shellScope);
                        dialog.show(new CommitAsIsOrStripAction(this, onAccept, message, stripped));
                    }
                }
            }
        }
    }

    @NotNull
    private String stripComments(@NotNull String message) {
        boolean modified = false;
        StringBuilder sb = new StringBuilder();
        List<String> lines = StringUtils.splitLines(message, false);

        for (String string : lines) {
            if (this.commentFilter.test(string)) {
                modified = true;
            } else {
                if (sb.length() > 0) {
                    sb.append("\n");
                }

                sb.append(string);
            }
        }

        String result = modified ? sb.toString() : message;
        return result;
    }

    @NotNull
    private SubjectChoice getCommentMode() {
        SubjectChoice mode = this.settings.getCommitOptions().getCommentMode();
        return mode;
    }
}
