package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This class describes a commit message default.<br>
 * It contains the message itself and a message-label and provides
 * access to the message editor to update the displayed text.
 */
public final class CommitMessageTemplate {
    private final String message;
    private final String label;
    private final CommitMessages editor;

    /**
     * Rewrites a non-empty merge message unchanged; a missing or empty one leaves the repository
     * untouched.
     */
    public static void applyTo(Repository6 repository) throws GitException {
        String message = orEmpty(repository.getMergeMessage());
        if ("".equals(message)) {
            return;
        }
        repository.setMergeMessage(message);
    }

    public CommitMessageTemplate(@Nullable String message, @Nullable String label, @NotNull CommitMessages editor) {
        this.message = message;
        this.label = label;
        this.editor = editor;
    }

    @NotNull
    public String getMessage() {
        return orEmpty(this.message);
    }

    /**
     * Returns null when no message was given, so a template without a message never changes the
     * editor.
     */
    @Nullable
    public EdtTask createApplier(RepositoryClient repoSource) {
        RepoPaths environment = repoSource.getRepository();
        // The label is set together with the message; it may be null.
        return this.message == null ? null : shellScope -> {
            this.editor.addToHistory(environment, this.message);
            this.editor.setLabel(environment, this.label);
        };
    }

    @NotNull
    private static String orEmpty(@Nullable String message) {
        return message != null ? message : "";
    }
}
