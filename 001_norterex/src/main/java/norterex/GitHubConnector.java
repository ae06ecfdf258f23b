/*
 * Configures the authenticating request base for GitHub with three charsets read once from
 * properties, three fixed media type strings, and a usage log that counts opened connections and
 * error statuses. Gateway errors 502 and 504 become a MergeRequestException carrying a hint about
 * slow GraphQL queries instead of going through the retry decision. Error payloads that carry a
 * message are thrown via JsonIoException.wrap, and a 404 extends that message with troubleshooting
 * lines.
 */
package norterex;

import java.io.IOException;
import java.nio.charset.Charset;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONObject;

class GitHubConnector extends AuthenticatingRequest {

	@NotNull
	private final UsageStats eventLog;

	private static final Charset readCharset;
	private static final Charset writeCharset;
	private static final Charset authCharset2;
	static {
		final String readEncoding = new GitHubReadEncodingProp().getNonNullValue();
		final String writeEncoding = new GitHubWriteEncodingProp().getNonNullValue();
		final String authEncoding = new GitHubAuthEncodingProp().getNonNullValue();

		readCharset = parseCharset(readEncoding);
		writeCharset = parseCharset(writeEncoding);
		authCharset2 = parseCharset(authEncoding);
	}

	public GitHubConnector(CredentialProvider id,
	                       @NotNull final UrlOpener opener,
	                       @NotNull final UsageStats events) {
		super(GitHubConnector.readCharset, GitHubConnector.writeCharset, GitHubConnector.authCharset2, id, opener,
				"application/vnd.github.moondragon+json",
				"application/vnd.github.mirage-preview+json",
				"application/vnd.github.shadow-cat-preview+json"
		);
		this.eventLog = events;
	}

	@Override
	protected void prepareRequest(
			@NotNull final String handle,
			@NotNull final HttpRequestHeaders headers
	) {
		super.prepareRequest(handle, headers);
		// Logged after the superclass prepares the headers, once for each prepared request.
		this.eventLog.recordInvocation("github.connection.open");
	}

	@Override
	protected boolean shouldRetry(
			@NotNull final String handle,
			@NotNull final HttpClientExchange exchange,
			@NotNull final IOException error,
			@Nullable final JSONObject payload
	) throws IOException {

		final int statusCode = exchange.getStatusCode();

		// Every error is counted by its status before any decision is made; for example, a 503 is
		// logged as github.connection.error.503.
		this.eventLog.recordInvocation("github.connection.error." + statusCode);
		// Both gateway statuses end here with an exception, so the superclass never gets to retry
		// them.
		if ((statusCode == 502 || statusCode == 504)) {
			throw new MergeRequestException(
					error.getMessage(),
					"""
					Typically, this error occurs when there is a timeout on GitHub's side because the GraphQL query takes too long. Please try modifying the Low-level Properties `github.userQuery.*` under Preferences to see if it resolves the issue. We are currently working on determining appropriate default values. Therefore, if you find a working combination, please inform us at %s.""".formatted(GitUser.getCommitterName()),
					error,
					"bad-gateway"
			);
		}
		return super.shouldRetry(handle, exchange, error, payload);
	}

	@Override
	protected void onErrorResponse(int status, JSONObject payload, IOException e) throws JsonIoException {
		String message = JsonHttpClient.getValueAt(payload, "message", String.class);
		// When the payload has no message, the method returns without throwing.
		if (message != null) {
			if (status == 404) {
				message += "\n\nThis error may be caused by:";
				message += "\n";
				message += "\n- trying to access a non-existing repository";
				message += "\n- trying to access an existing repository for which you do not have permissions";
				message += "\n";
				message += "\nAlso refer to the NorteRex documentation, GitHub integration, Possible Problems and Solutions at https://docs.vendor.example/NorteRex/Latest/GitHub-integration.html#possible-problems--solutions.";
			}
			throw JsonIoException.wrap(message, e, status);
		}
	}

}
