package norterex;

import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One commit message profile from an ai-commit-message section: the LLM it uses, how results are
 * merged into the message, the diff size limit, whether requests are logged, and the prompt.
 */
class CommitMessagePrompt {

    /**
     * Used when the profile configures neither prompt nor promptFile.
     */
    static final String DEFAULT_PROMPT = """
            Write a commit message for the changes below.
            Start with a subject line of at most 50 characters in imperative mood, then a blank \
            line, then a body that explains what was changed and why, wrapped at 72 characters.
            Reply with the commit message only.""";

    @NotNull
    private final String name;
    @NotNull
    private final LlmConfig llm;
    @NotNull
    private final MessageMode mode;
    private final int maxDiffSize;
    private final boolean debug;
    @Nullable
    private final String prompt;

    /**
     * A null prompt makes buildPrompt use DEFAULT_PROMPT.
     */
    CommitMessagePrompt(@NotNull String name, @NotNull LlmConfig llm, @NotNull MessageMode mode, int maxDiffSize, boolean debug, @Nullable String prompt) {
        this.name = name;
        this.llm = llm;
        this.mode = mode;
        this.maxDiffSize = maxDiffSize;
        this.debug = debug;
        this.prompt = prompt;
    }

    @NotNull
    public String getTitle() {
        return name;
    }

    @NotNull
    public LlmConfig getLlm() {
        return llm;
    }

    @NotNull
    public MessageMode getMode() {
        return mode;
    }

    /**
     * Largest diff in bytes that is sent; a larger one fails the request.
     */
    public int getMaxDiffSize() {
        return maxDiffSize;
    }

    /**
     * Requests and responses are logged only in debug mode.
     */
    public boolean isLogEnabled() {
        return debug;
    }

    /**
     * The prompt, followed by the current message when it is not blank, and the diff decoded as
     * UTF-8.
     */
    @NotNull
    public String buildPrompt(@NotNull String message, byte[] diff) {
        // Only null falls back to the default prompt.
        StringBuilder builder = new StringBuilder(prompt != null ? prompt : DEFAULT_PROMPT);
        // A blank message adds no draft section.
        if (!message.isBlank()) {
            builder.append("\n\nThe current commit message, which may be a draft or contain hints:\n\n");
            builder.append(message);
        }
        // The diff section is always appended, even when the diff is empty.
        builder.append("\n\nThe changes as Git diff:\n\n");
        // Bytes that are not valid UTF-8 become replacement characters instead of failing.
        builder.append(new String(diff, StandardCharsets.UTF_8));
        return builder.toString();
    }
}
