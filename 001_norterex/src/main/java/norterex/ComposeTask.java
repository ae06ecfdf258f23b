/*
 * Runnable that builds a prompt from the message and diff, sends it over the profile's LLM
 * connection and collects the response text for the callback. Response lines pass through the
 * parser of the profile's LLM type before they are appended to a buffer. The finally block runs
 * onDone in every case: after onResult or onFailure, and also on cancellation, where neither of
 * those is called.
 */
package norterex;

import java.io.IOException;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

class ComposeTask implements Runnable {
    @NotNull private final String message;
    private final byte[] diff;
    @NotNull private final CommitMessagePrompt profile;
    @NotNull private final ConnectionHost connectionHost;
    @NotNull private final AiLogSinkFactory sessionFactory;
    @NotNull private final ComposeCallback callback;

    public ComposeTask(@NotNull String message, byte[] diff, @NotNull CommitMessagePrompt profile, @NotNull ConnectionHost connectionHost, @NotNull AiLogSinkFactory sessionFactory, @NotNull ComposeCallback callback) {
        this.message = message;
        this.diff = diff;
        this.profile = profile;
        this.connectionHost = connectionHost;
        this.sessionFactory = sessionFactory;
        this.callback = callback;
    }

    @Override public void run() {
        try {
            String prompt = profile.buildPrompt(message, diff);
            LineSinkWrapper parser = profile.getLlm().getLlmType().getResponseParser();
            StringBuilder replacement = new StringBuilder();
            // Text from the first consumer is appended to the result, and the second consumer's
            // input is discarded.
            LineSink responseParser = parser.wrap(new ConsumerLineSink((Consumer<String>) v -> replacement.append(v), (Consumer<String>) v -> {}));
            profile.getLlm().connect(sessionFactory.supply(profile, "commit-message-reworder"), connectionHost).send(prompt.toString(), responseParser::onLine);
            responseParser.finish();
            callback.onResult(replacement.toString());
        } catch (IOException e) {
            CommitMessageReworder.LOG.error("Compose: " + e.getMessage(), e);
            callback.onFailure(e);
        } catch (CancelledException4 ignored) {
            // cancelled: nothing to report
        } finally {
            callback.onDone();
        }
    }
}
