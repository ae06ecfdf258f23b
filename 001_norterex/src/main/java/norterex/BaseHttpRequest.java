package norterex;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A JSON client whose connections are opened through a UrlOpener, so the application's proxy
 * settings apply. Subclasses add their authentication headers in prepareRequest.
 */
public abstract class BaseHttpRequest extends JsonHttpClient {

	@NotNull
	private final UrlOpener urlOpener;

	protected BaseHttpRequest(@Nullable Charset readCharset, @Nullable Charset writeCharset,
	                          @NotNull TlsProvider tlsProvider, @NotNull UrlOpener urlOpener,
	                          String... acceptHeaders) {
		super(readCharset, writeCharset, tlsProvider, acceptHeaders);
		this.urlOpener = urlOpener;
	}

	@NotNull
	@Override
	@SneakyThrows
	protected HttpRequestHeaders openConnection(@NotNull String url) {
		// The cast expects the opener to return an HttpURLConnection; a malformed URL's exception
		// passes unchecked through SneakyThrows.
		HttpRequestHeaders headers = new HttpRequestHeaders((HttpURLConnection) urlOpener.openConnection(new URL(url)));
		// Headers are added after the connection is opened and before it is returned, so
		// prepareRequest sees every request.
		prepareRequest(url, headers);
		return headers;
	}

	/**
	 * Called for every connection before it is sent; adds nothing unless a subclass overrides it.
	 */
	protected void prepareRequest(@NotNull String url, @NotNull HttpRequestHeaders headers) {
	}
}
