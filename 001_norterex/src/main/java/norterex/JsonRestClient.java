/*
 * HTTP request that keeps AuthenticatingRequest's credential handling and adds an "Accept:
 * application/json" header to every request.
 */
package norterex;

import java.nio.charset.Charset;

import org.jetbrains.annotations.NotNull;

class JsonRestClient extends AuthenticatingRequest
{
  JsonRestClient(TeamCityBuildFetcher fetcher, Charset encoding, Charset postEncoding, Charset headerEncoding, CredentialProvider credentials, UrlOpener settings, String... extraHeaders)
  {
    super(encoding, postEncoding, headerEncoding, credentials, settings, extraHeaders);
  }

  @Override
  protected void prepareRequest(@NotNull String method, @NotNull HttpRequestHeaders headers)
  {
    super.prepareRequest(method, headers);
    // Added after the base preparation, so any headers the superclass sets come first.
    headers.addHeader("Accept", "application/json");
  }
}
