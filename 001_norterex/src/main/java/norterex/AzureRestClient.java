/*
 * Sends Azure DevOps REST requests through the shared HTTP base class. It adds an Authorization
 * header to each request and turns error responses into exceptions. A token from storage is sent
 * as Basic credentials, and any other token as Bearer. A 401 response clears the cached access
 * token, so the next request fetches a fresh one.
 */
package norterex;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONObject;

class AzureRestClient extends BaseHttpRequest
{
	/**
	 * Parsed once at class load, so later changes to the encoding properties are not seen.
	 */
	private static final Charset readCharset=parseCharset(new AzureReadEncoding().getValue());

	private static final Charset writeCharset=parseCharset(new AzureWriteEncoding().getValue());

	@NotNull
	private final TokenSource credentials;

  private final AccessTokenCache tokenCache;

  public AzureRestClient(@NotNull TokenSource _credentials,@NotNull TlsProvider provider,@NotNull UrlOpener opener,@NotNull AccessTokenCache tokenCache,String... apiPathPrefixes)
	{
		super(readCharset,writeCharset,provider,opener,apiPathPrefixes);
		credentials=_credentials;
    this.tokenCache = tokenCache;
  }

  @Override
	protected void prepareRequest(String url,@NotNull HttpRequestHeaders headers)
	{
		if (!credentials.isFromStorage())
		{
			headers.addHeader("Authorization","Bearer "+credentials.getToken());
		}
		else
		{
			// Basic credentials with an empty user name and the token as password: ":"+token is
			// encoded as UTF-8 bytes, then Base64, with line breaks removed so the header stays on
			// one line.
			headers.addHeader("Authorization","Basic "+StringUtils.normalizeNewlines(FileUtils2.encodeBase64((":"+credentials.getToken()).getBytes(StandardCharsets.UTF_8))).replace("\n",""));
		}
	}

	@Override
	protected boolean shouldRetry(@NotNull String url,@NotNull HttpClientExchange ex,@NotNull IOException conn,@Nullable JSONObject json) throws IOException
	{
    int status = ex.getStatusCode();
    if (status == HttpURLConnection.HTTP_UNAUTHORIZED)
    {
      tokenCache.clearCachedAccessToken(); // Next time, when we need an access token again, get a fresh one.
    }
    // A 400 is rethrown unchanged, before the host check.
    if (status == HttpURLConnection.HTTP_BAD_REQUEST)
    {
      throw conn;
    }

    // Every path either throws or returns false, so no request is ever retried; on dev.azure.com
    // hosts a hint is appended to the original message.
    if (url.contains("dev.azure.com"))
		{
			String e=conn.getMessage();
			throw new IOException(e+"\n\nPlease make sure that you have 'Third-party application access via OAuth' enabled in your Azure DevOps Organization Settings, section Security, Policies.");
		}

		return false;
	}

	@Override
	protected void onErrorResponse(int status,JSONObject json,IOException conn) throws JsonIoException
	{
		// Only a JSON body with a message field becomes an exception here; otherwise the method
		// returns normally.
		String msg=JsonHttpClient.getValueAt(json,"message",String.class);
		if (msg!=null)
		{
			throw JsonIoException.wrap(msg,conn,status);
		}
	}
}
