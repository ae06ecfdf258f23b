/*
 * Action labelled "Generate Token" that opens a GenerateTokenDialog wired to BitbucketClient
 * helpers. One function builds the authorize URL for a local port, another exchanges the code on
 * that port for a token pair, and the listener receives the first token.
 */
package norterex;

import java.util.concurrent.Executor;
import java.util.function.Consumer;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

final class GitLabTokenPage extends Action {
    private final TokenListener2 listener;

    private final UrlOpener urlOpener;
    private final Executor executor;
    private final FingerprintStore fingerprintStore;
    private final ShellScope shellScope;

    public GitLabTokenPage(@NotNull TokenListener2 listener, @NotNull ProxySettings context, @NotNull Executor executor, @NotNull FingerprintStore transport, @NotNull ShellScope monitor) {
        this.listener = listener;
        this.executor = executor;
        this.fingerprintStore = transport;
        this.shellScope = monitor;
        // The URL opener is built once from the proxy context and reused for every code exchange.
        this.urlOpener = new DefaultUrlOpener(context, monitor);
        this.setText("Generate Token");
    }

    @Override
    protected void execute() {
        // Only the pair's first element reaches the listener; the dialog's outcome is handed to
        // OptionHandler.NO_OP.
        new GenerateTokenDialog((Function<Integer, String>) port -> BitbucketClient.buildAuthorizeUrl(BitbucketClient.defaultApp, port.intValue()),
                (code, port) -> BitbucketClient.exchangeCode((String) code, ((Integer) port).intValue(), this.fingerprintStore, this.urlOpener, this.shellScope).first,
                (Consumer<String>) s -> this.listener.onTokenReceived(s),
                this.executor, "GitLab", this.shellScope).show(OptionHandler.NO_OP);
    }
}
