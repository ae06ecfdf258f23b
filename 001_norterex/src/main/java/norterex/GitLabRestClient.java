/*
 * Sends requests to the GitLab REST API: it adds an auth header from the session's token and any
 * configured extra headers, and turns error replies into JsonIoException. Read and write charsets
 * come from properties read once when the class loads and are passed to BaseHttpRequest. A 401
 * reply disposes the session, and no request is ever retried.
 */
package norterex;

import com.miratra.core.prop.StringProperty;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Sends requests to the GitLab REST API with token authentication and optional configured headers,
 * and maps error bodies to JsonIoException.
 */
class GitLabRestClient extends BaseHttpRequest {

  private static final StringProperty additionalHeaders = new AdditionalHeadersProperty();

  private static final Charset readCharset;
  private static final Charset writeCharset;
  static {
    final String readEncoding = new ReadEncodingProperty().getNonNullValue();
    final String writeEncoding = new WriteEncodingProperty().getNonNullValue();
    readCharset = parseCharset(readEncoding);
    writeCharset = parseCharset(writeEncoding);
  }

  private final RepositorySession authSession;

  public GitLabRestClient(RepositorySession authSession, TlsProvider context, UrlOpener connectionFactory) {
    super(readCharset, writeCharset, context, connectionFactory);
    this.authSession = authSession;
  }

  @Override
  protected void prepareRequest(@NotNull String method, @NotNull HttpRequestHeaders connection) {
    // A token that AbstractHostingService.isValidToken accepts goes out as a Bearer token; any other value
    // goes out in the Private-Token header.
    String token = authSession.getRepository().getToken();
    if (AbstractHostingService.isValidToken(token)) {
      connection.addHeader("Authorization", "Bearer " + token);
    } else {
      connection.addHeader("Private-Token", token);
    }

    // Entries are split on commas and trimmed, then split on '='; exactly two parts are required,
    // so "X-A=1" is added while "X-A" or "X-A=a=b" is logged and skipped. Spaces around '=' are
    // kept in the name and value.
    List<String> extraHeaders = StringUtils.split(additionalHeaders.getNonNullValue(), ",", false);
    for (String extraHeader : extraHeaders) {
      final String[] sa = extraHeader.trim().split("=");
      if (sa.length != 2) {
        log.warn("Invalid header '" + extraHeader + "'");
      } else {
        connection.addHeader(sa[0], sa[1]);
      }
    }
  }

  @Override
  protected boolean shouldRetry(@NotNull String method, @NotNull HttpClientExchange response, @NotNull IOException xp, @Nullable JSONObject errorBody) throws IOException {
    if (response.getStatusCode() == 401) {
      authSession.dispose();
    }
    return false;
  }

  @Override
  @SneakyThrows
  @SuppressWarnings({"IfStatementWithIdenticalBranches", "MalformedFormatString"})
  protected void onErrorResponse(int statusCode, JSONObject errorBody, IOException xp) {
    // Tries "message" as a string, or the first item when it is an array; an empty array falls
    // through to "error_description", then to a generic text. Every path throws JsonIoException
    // with the status code.
    Object errValue = JsonHttpClient.getValueAt(errorBody, "message", Object.class);
    if (errValue instanceof JSONArray) {
      // a message list: report its first entry
      final JSONArray array = (JSONArray) errValue;
      if (array.size() >= 1) {
        errValue = array.get(0);
      }
    }
    if (errValue instanceof String) {
      final String message = (String) errValue;
      throw JsonIoException.wrap(message, xp, statusCode);
    }
    final String errorDescription = JsonHttpClient.getValueAt(errorBody, "error_description", String.class);
    if (errorDescription != null) {
      throw JsonIoException.wrap(errorDescription, xp, statusCode);
    }
    throw JsonIoException.wrap("Unparsable error message", xp, statusCode);
  }
}
