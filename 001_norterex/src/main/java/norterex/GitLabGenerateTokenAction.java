package norterex;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

/**
 * An action for generating tokens through OAuth.
 */
final class GitLabGenerateTokenAction extends Action {
	public GitLabGenerateTokenAction(
			@NotNull final AccessTokenSink tokenSink,
			@NotNull final ProxySettings proxySettings,
			@NotNull final Executor executor,
			@NotNull final FingerprintStore repoFactory,
			@NotNull final ShellScope httpClientFactory) {
		this.tokenSink = tokenSink;
		this.executor = executor;
		this.repoFactory = repoFactory;
		this.httpClientFactory = httpClientFactory;
		this.tokenSource = new DefaultUrlOpener(proxySettings, httpClientFactory);
		this.setText("Generate Token");
	}

	@Override
	protected void execute() {
		// First create an OAuth configuration.
		final GitLabConfig oauth = GitLabConfig.createDefault(UrlScheme.HTTPS);
		// The dialog builds the authorize URL for a local port, then swaps the returned code for
		// an access token.
		new GenerateTokenDialog(
				port -> GitLabClient.buildAuthorizeUrl((Integer) port),
				(code, port) ->
						GitLabClient
								.exchangeCode((String) code, (Integer) port, oauth, this.repoFactory, this.tokenSource, this.httpClientFactory)
								.accessToken,
				// Tell the existing field about the new token.
                token -> this.tokenSink.setToken((String) token),
				this.executor,
				"GitLab",
				this.httpClientFactory
		).show(OptionHandler.NO_OP);
	}

	// Provides where to put the token.
	private final AccessTokenSink tokenSink;

	// OAuth token source.
	private final UrlOpener tokenSource;

	// Executor
	private final Executor executor;

	private final FingerprintStore repoFactory;

	private final ShellScope httpClientFactory;
}
