/*
 * Sends JSON bodies over HttpURLConnection and returns the responses as type-checked JSON values.
 * The public verbs get2, post, put, patch and delete all reach doRequest, whose sender lambda runs
 * inside sendWithRetries. That loop opens a new connection per attempt through the subclass's
 * openConnection and sets headers and SSL via configureSsl. It repeats on RetryException, on
 * shouldRetry, or when handleSslFailure lets an SSLException pass. readResponse parses bodies with
 * parseStream and turns HTTP errors into retries, onErrorResponse callbacks or rethrown
 * exceptions. When json.debugDir is set, writeDebugFile keeps each body in a file keyed by request
 * id and start time.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.charset.UnsupportedCharsetException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiFunction;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * JSON-based HTTP client.
 */
public abstract class JsonHttpClient {

  protected static final Logger2 log = Log.getLogger("q.json");
  static final int randomAuthFailurePercent = SystemProperties.getInt("debug.jsonQuery.randomAuthenticationFailurePercent", 0, 100, 0);
  /**
   * When unset, debugPath returns null and no debug files are written; otherwise files named
   * norterex.<id>.<startMillis>.<extension> go into this directory.
   */
  public static final String debugDir = SystemProperties.getString("json.debugDir", null);

  /**
   * When true, each debug file also lists the sent and received headers, sorted by name.
   */
  private static final boolean debugHeaders = SystemProperties.getBoolean("json.debugHeaders", false);
  /**
   * Read once per sendWithRetries call, so every attempt of one request uses the same gzip choice
   * even if the setting changes meanwhile.
   */
  private static final BooleanProperty gzipProperty = new JsonGzipProperty();
  /**
   * Incremented once per attempt inside the sender lambda, so retries of the same request get new
   * ids and their debug files do not collide.
   */
  private static final AtomicInteger requestCounter = new AtomicInteger();

  /**
   * Decodes response bodies and is the encoding named in response debug files; never null after
   * construction.
   */
  private final Charset charset;
  /**
   * Encodes request bodies and their debug copies; never null after construction.
   */
  private final Charset altCharset;
  /**
   * Supplies key and trust managers and the hostname verifier per URL, and is asked through
   * isAllowed whether an SSL failure may be retried.
   */
  private final TlsProvider listener;
  /**
   * Each entry is added as a separate Accept value on every attempt.
   */
  private final List acceptHeaders;

  /**
   * Walks path one slash-separated key at a time; for example, "a/b/c" reads obj["a"] and then
   * ["b"] as JSONObjects and returns ["c"] checked against clazz. A missing key at any level
   * yields null, while a value of the wrong type at any level makes checkType throw IOException.
   */
  @Nullable
  public static <T> T getValueAt(@NotNull final JSONObject obj, @NotNull final String path, @NotNull final Class<T> clazz) {

    assert obj != null && path != null && clazz != null;
    JSONObject parent = obj;

    final List parts = StringUtils.split(path, "/", false);

    // Every part but the last must name a nested object; the last part is read after the loop.
    for (int i = 0; i < parts.size() - 1; i++) {

      final Object value = parent.get(parts.get(i));

      if (value == null) {
        return null;
      }

      // value is known to be non-null here, so this call only enforces that it is a JSONObject.
      parent = (JSONObject) requireValueOrNull(value, JSONObject.class);
    }

    final Object resultValue = parent.get(parts.getLast());

    return (T) requireValueOrNull(resultValue, clazz);
  }

  /**
   * Same lookup as getValueAt, but a missing value becomes an IOException naming the path;
   * SneakyThrows lets that checked exception leave without a throws clause.
   */
  @NotNull
  @SneakyThrows
  public static <T> T requireValue(@NotNull final JSONObject obj, @NotNull final String path, @NotNull final Class<T> clazz) {

    assert obj != null && path != null && clazz != null;
    final T value = getValueAt(obj, path, clazz);

    if (value == null) {
      throw new IOException("Object '" + path + "' not found.");
    }

    assert value != null;

    return value;
  }

  /**
   * Checks every element against clazz and copies it in order into a new list; the first mismatch
   * aborts with IOException, and a null element fails the isInstance test too.
   */
  public static List convertAll(@NotNull final JSONArray array, final Class clazz) {
    assert array != null;
    final List dest = new ArrayList(array.size());

    for (final Object obj : array) {
      dest.add(checkType(obj, clazz));
    }

    return dest;
  }

  /**
   * Returns obj itself when it is an instance of clazz; otherwise throws an IOException,
   * undeclared thanks to SneakyThrows, whose message is built with DebugFlags.describe.
   */
  @NotNull
  @SneakyThrows
  public static Object checkType(@NotNull final Object obj, final Class clazz) {

    assert obj != null;

    if (!clazz.isInstance(obj)) {
      throw new IOException(
          "Object '" + DebugFlags.describe(obj) + "' has unexpected type (expected: " + clazz.getName() + ").");
    }

    assert obj != null;

    return obj;
  }

  /**
   * Builds a one-entry request body; for example, ("name", "x") gives {"name":"x"}.
   */
  public static JSONObject singleProperty(@NotNull final String property, @NotNull final String value) {

    assert property != null;
    assert value != null;
    final JSONObject request = new JSONObject();
    request.put(property, value);
    return request;
  }

  /**
   * Configures various SSL settings for the given HTTP connection.
   */
  public static void configureSsl(final HttpURLConnection conn, final TlsProvider ssl, @NotNull final String url, final BooleanFlag authAttempted, final BooleanFlag sslRetried) {

    assert url != null;

    // Plain HTTP connections are left untouched; only an HttpsURLConnection gets the custom socket
    // factory and verifier.
    if (conn instanceof HttpsURLConnection) {

      final HttpsURLConnection httpsURLConnection = (HttpsURLConnection) conn;

      // The provider receives authAttempted, but the key manager wrapper below is given
      // sslRetried, so sslRetried is the flag that records a consulted key manager.
      final KeyManager keyManager = ssl.getKeyManager(url, authAttempted);
      final TrustManager trustManager = ssl.getTrustManager(url, authAttempted);
      final DelegatingTrustManager delegatingTrustManager;

      // A manager of any other type is dropped, and an empty array is passed to the context in its
      // place.
      if (trustManager instanceof X509TrustManager) {

        X509TrustManager trustmgr = (X509TrustManager) trustManager;
        delegatingTrustManager = new DelegatingTrustManager(trustmgr);
      } else {
        delegatingTrustManager = null;
      }

      final DelegatingKeyManager km;

      if (keyManager instanceof X509KeyManager) {

        X509KeyManager keymgr = (X509KeyManager) keyManager;
        km = new DelegatingKeyManager(keymgr, sslRetried);

      } else {
        km = null;
      }

      final HostnameVerifier hostnameVerifier = ssl.getHostnameVerifier(url);

      // Built fresh for every attempt, so the managers chosen for this URL apply only to this
      // connection.
      final SSLContext context = createSslContext(

          km != null ? new KeyManager[] { km } : new KeyManager[] {},
          delegatingTrustManager != null ? new TrustManager[] {
              delegatingTrustManager } : new TrustManager[] {}
      );

      httpsURLConnection.setSSLSocketFactory(context.getSocketFactory());

      // A null verifier keeps the connection's existing hostname verifier.
      if (hostnameVerifier != null) {
        httpsURLConnection.setHostnameVerifier(hostnameVerifier);
      }
    }
  }

  /**
   * Parses the given charset name.
   * In case of issues, will fall back to platform default charset automatically and will log proper errors via {@link Log}.
   */
  @NotNull
  public static Charset parseCharset(@NotNull final String charsetName) {

    assert charsetName != null;
    Charset result;

    // A blank name maps to the platform default without logging an error; only an unsupported name
    // is logged.
    if (StringUtils.isBlank(charsetName)) {
      result = Charset.defaultCharset();
    } else {
      try {
        result = Charset.forName(charsetName);
      } catch (final UnsupportedCharsetException e) {

        log.error(e.getMessage(), e);
        result = Charset.defaultCharset();
      }
    }

    assert result != null;

    return result;
  }

  /**
   * Precedence is override, then charset, then the platform default; for example, (UTF-8, null)
   * gives UTF-8 and (null, null) gives the default.
   */
  @NotNull
  protected static Charset chooseCharset(@Nullable final Charset charset, @Nullable final Charset charsetOverride) {

    Charset result = Charset.defaultCharset();

    if (charsetOverride != null) {
      result = charsetOverride;
    } else if (charset != null) {
      result = charset;
    }

    assert result != null;

    return result;
  }

  /**
   * Returns null when the system property is unset, so the result can serve as an optional
   * override for chooseCharset; a value that is set but blank or unsupported comes back as the
   * platform default via parseCharset.
   */
  @Nullable
  protected static Charset readCharsetProperty(final String propertyName) {

    final String charsetOverride = SystemProperties.getString(propertyName, null);
    if (charsetOverride != null) {

      Charset charset = parseCharset(charsetOverride);
      return charset;
    }

    return null;
  }

  /**
   * Creates new JSON HTTP client instance.
   *
   * @param charset  The charset used to decode responses.
   *                 Can be null if not provided by caller side.
   * @param altCharset The charset used to encode request bodies.
   *                 Can be null if not provided by caller side.
   * @param listener A certificate manager listener to use for request handling.
   * @param acceptHeaders list of "Accept" headers
   */
  protected JsonHttpClient(@Nullable final Charset charset, @Nullable final Charset altCharset,
                           @NotNull final TlsProvider listener, final String... acceptHeaders) {

    assert listener != null;
    // With a null override, only the given charset or the platform default can apply, so neither
    // field is ever null.
    this.charset = chooseCharset(charset, null);
    this.altCharset = chooseCharset(altCharset, null);
    this.listener = listener;

    this.acceptHeaders = Arrays.asList(acceptHeaders);
  }

  /**
   * Executes a GET statement to the given URL.
   */
  public final Object get2(@NotNull final String url, @Nullable final Class clazz) throws IOException, JsonCancelledException {
    assert url != null;
    // Reaches doRequest with no body and sendContent false.
    final LoadedResource result = doGet(url, clazz);
    return result.value;
  }

  /**
   * Executes a POST statement to the given URL.
   */
  public final Object post(@NotNull final String url, @Nullable final Class clazz, @NotNull final JSONObject value) throws IOException, JsonCancelledException {
    assert url != null;
    assert value != null;
    return request(url, clazz, value, null).value;
  }

  /**
   * Executes a POST statement to the given URL.
   *
   * @param url            Target URL.
   * @param clazz          Expected JSON type, or {@code null} if the response is to be ignored.
   * @param value          JSON to send.
   * @param progressLabel  Optional label appended to the log message.
   */
  public final LoadedResource request(@NotNull final String url, @Nullable final Class clazz, @NotNull final JSONObject value, @Nullable final String progressLabel) throws IOException, JsonCancelledException {
    assert url != null;
    assert value != null;
    return doRequest(url, "POST", true, clazz, value, progressLabel);
  }

  /**
   * Executes a PUT statement to the given URL.
   */
  public final Object put(@NotNull final String url, @Nullable final Class clazz, @NotNull final JSONObject value) throws IOException, JsonCancelledException {
    assert url != null;
    assert value != null;
    // The five-argument overload passes a null progress label.
    return request(url, "PUT", true, clazz, value).value;
  }

  /**
   * Executes a PATCH statement to the given URL.
   */
  public final Object patch(@NotNull final String url, @Nullable final Class clazz, @NotNull final JSONObject value) throws IOException, JsonCancelledException {
    assert url != null;
    assert value != null;
    // sendWithRetries turns PATCH into POST and adds an override header for it.
    return request(url, "PATCH", true, clazz, value).value;
  }

  /**
   * Executes a DELETE statement to the given URL.
   */
  public final void delete(@NotNull final String url) throws IOException, JsonCancelledException {
    assert url != null;
    // With a null class, readResponse reads the response fully and discards it.
    request(url, "DELETE", false, null, null);
  }

  @NotNull
  public LoadedResource request(@NotNull final String url, @NotNull final String method, final boolean sendContent, @Nullable final Class clazz, @Nullable final JSONObject value) throws IOException, JsonCancelledException {
    assert url != null;
    assert method != null;
    final LoadedResource result = request(url, method, sendContent, clazz, value, null);
    assert result != null;
    return result;
  }

  /**
   * Executes a request to the given URL.
   *
   * @param url            Target URL.
   * @param method         HTTP method.
   * @param sendContent    Determines whether to send content.
   * @param clazz          Expected JSON type, or {@code null} if the response is to be ignored.
   * @param value          JSON to send.
   * @param progressLabel  Optional label appended to the log message.
   */
  @NotNull
  public LoadedResource request(@NotNull final String url, @NotNull final String method, final boolean sendContent, @Nullable final Class clazz, @Nullable final JSONObject value, @Nullable final String progressLabel) throws IOException, JsonCancelledException {

    assert url != null;
    assert method != null;

    return doRequest(url, method, sendContent, clazz, value, progressLabel);
  }

  /**
   * Callback for a JSON error response.
   *
   * @param code Response HTTP code.
   * @param error Erroneous JSON.
   * @param e exception
   */
  protected void onErrorResponse(final int code, final JSONObject error, final IOException e) throws JsonIoException {
  }

  /**
   * Opens a connection to the given URL.
   */
  @NotNull
  protected abstract HttpRequestHeaders openConnection(@NotNull final String url);

  /**
   * Lets subclasses decide whether a failed request should be sent again.
   */
  protected abstract boolean shouldRetry(@NotNull final String url, @NotNull final HttpClientExchange conn, @NotNull final IOException e, @Nullable final JSONObject error) throws IOException;

  @NotNull
  private LoadedResource doGet(@NotNull final String url, @Nullable final Class clazz) throws IOException, JsonCancelledException {
    assert url != null;
    final LoadedResource result = request(url, "GET", false, clazz, null);
    assert result != null;
    return result;
  }

  @NotNull
  private LoadedResource doRequest(@NotNull final String url, @NotNull final String method,
      final boolean sendContent, @Nullable final Class clazz, @Nullable final JSONObject value,
      @Nullable final String progressLabel) {

    assert url != null;
    assert method != null;

    // The lambda runs once per attempt, so each attempt gets a new id and start time and writes
    // the body to that attempt's fresh connection.
    final LoadedResource result = (LoadedResource) sendWithRetries(url, method, sendContent,
        conn -> {

          final long requestStartTime = System.currentTimeMillis();
          final int id = requestCounter.incrementAndGet();

          // A null value writes nothing, even when sendContent enabled output.
          if (value != null) {

            final String valueJson = value.toJSONString();
            final OutputStream os = conn.getOutputStream();

            // The body is encoded with altCharset, not the response charset.
            FileUtils2.copyStream(new ByteArrayInputStream(valueJson.getBytes(altCharset)), os);

            // Only in the debug copy, a backslash-n escape preceded by a character other than a
            // backslash becomes a real line break, so the two characters \n in x\ny split the line
            // while an escaped backslash followed by n is left alone.
            final String debugOutPath = valueJson.replaceAll("([^\\\\])\\\\n", "$1\n");
            writeDebugFile(debugOutPath, id, requestStartTime, null, "out", conn, altCharset);
          }

          // The request start time is also passed as the response start time, so the logged
          // response time covers the whole exchange.
          return readResponse(url, conn, clazz, id, requestStartTime, requestStartTime);
        },

        progressLabel);

    assert result != null;

    return result;
  }

  @NotNull
  private Object sendWithRetries(@NotNull final String url, @NotNull String method,
      final boolean sendContent, final RequestSender sender, @Nullable final String progressLabel) {

    assert url != null;
    assert method != null;

    Object result = null;

    final boolean gzip = gzipProperty.getValueSynchronized();

    // Each pass is one attempt on a new connection; the loop ends only by returning a result or by
    // an exception leaving it, so the number of retries is set by shouldRetry and
    // handleSslFailure.
    while (true) {

      // Fresh flags per attempt, so the SSL state of one attempt never decides the next.
      final BooleanFlag authAttempted = new BooleanFlag();
      final BooleanFlag sslRetried = new BooleanFlag();

      final HttpRequestHeaders headers = openConnection(url);
      final HttpURLConnection conn = headers.connection;

      conn.setRequestProperty("Content-Type", "application/json");

      if ("PATCH".equals(method)) {

        conn.setRequestProperty("X-HTTP-Method-Override", "PATCH");

        // HttpURLConnection does not accept PATCH, so it is sent as POST
        method = "POST";
      }

      // Snapshot of the connection's properties taken after Content-Type is set, merged with the
      // subclass's extra headers; this map is used only to build the RequestContext.
      final Map requestPropsMap = new HashMap(conn.getRequestProperties());

      for (final String name : headers.headers.keySet()) {

        // For a name present in both, the subclass values are appended after the existing ones;
        // for example, [a] plus [b] gives [a, b].
        requestPropsMap.compute(name, (BiFunction<String, List, List>) (s, strings) -> {

          final List mutableCopy = strings == null ? new ArrayList() : new ArrayList(strings);
          mutableCopy.addAll((Collection) headers.headers.get(name));
          return mutableCopy;
        });
      }

      // This exchange object is what the sender, readResponse and shouldRetry receive for the
      // attempt.
      final RequestContext conn2 = new RequestContext(this, url, conn, gzip, requestPropsMap);

      try {

        // SSL setup sits inside the try, so an IOException from createSslContext goes through the
        // same retry handling as one from sending.
        configureSsl(conn, listener, url, authAttempted, sslRetried);

        for (final String name : (List<String>) acceptHeaders) {
          conn.addRequestProperty("Accept", name);
        }

        if (gzip) {
          conn.addRequestProperty("Accept-Encoding", "gzip");
        }

        conn.setRequestMethod(method);
        conn.setDoOutput(sendContent);

        log.info("Sending " + method + " '" + url + "'" + (progressLabel != null ? ": " + progressLabel : ""));

        result = sender.send(conn2);
        // After a successful exchange the provider is asked again with a null message; its answer
        // is not used here.
        listener.isAllowed(url, null);

      } catch (final RetryException e) {

        // readResponse throws this when shouldRetry approves an HTTP error, so a new attempt
        // starts without consulting handleSslFailure.
        log.debug(e.getMessage());
        continue;
      } catch (final IOException e) {

        log.debug(e.getMessage(), e);

        try {

          if (shouldRetry(url, conn2, e, null)) {
            continue;
          }

          // Control reaches the continue below only if handleSslFailure returns, that is, for an
          // SSLException the provider allows, with authAttempted unset and sslRetried set by the
          // key manager; every other case throws.
          handleSslFailure(e, url, listener, authAttempted, sslRetried);

        } catch (final IOException e2) {

          // If shouldRetry itself fails, that error is only logged, and the original exception
          // decides what happens next.
          log.debug(e2.getMessage(), e2);
          handleSslFailure(e, url, listener, authAttempted, sslRetried);
        }

        continue;
      }

      assert result != null;

      return result;
    }
  }

  /**
   * On success, returns the parsed body with its headers and debug path. On an IOException while
   * reading or parsing, it reads the error body, then asks for a retry, calls onErrorResponse, or
   * rethrows.
   */
  @NotNull
  @SneakyThrows
  private LoadedResource readResponse(@NotNull final String url,
      @NotNull final HttpClientExchange conn, @Nullable final Class clazz, final int id,
      final long requestStartTime, @Nullable final Long responseStartTime) {

    assert url != null;
    assert conn != null;

    try {

      final InputStream is = conn.getInputStream();

      final Object result;

      if (clazz != null) {
        result = parseStream(is, clazz, id, requestStartTime, "in.raw", responseStartTime, conn);
      } else {
        // With no expected type the body is still read to the end and discarded.
        FileUtils2.copyStream(is, NullOutputStream.NULL);
        result = null;
      }

      // This is only the file-name prefix; writeDebugFile appends the extension.
      final Path outputFile = debugPath(id, requestStartTime);

      // Only a JSONObject result gets the pretty-printed in.pretty copy; other types keep just the
      // raw one.
      if (outputFile != null && result instanceof JSONObject) {

        final StringWriter sw = new StringWriter();
        final BufferedWriter bw = new BufferedWriter(sw);

        try {
          new PrettyJsonWriter("  ", bw).writeObject((JSONObject) result);
        } finally {
          bw.flush();
        }

        final String debugPretty = sw.toString();
        writeDebugFile(debugPretty, id, requestStartTime, responseStartTime, "in.pretty", conn, charset);
      }

      // Repeated header values are joined with line breaks; for example, values [a, b] become "a"
      // and "b" on two lines once the trailing break is trimmed.
      final Map headers = new HashMap();
      final Map responseHeaders = conn.getResponseHeaders();
      for (final String s : (Set<String>) responseHeaders.keySet()) {

        final List list = (List) responseHeaders.get(s);
        final StringBuilder value = new StringBuilder();

        for (final String val : (List<String>) list) {
          value.append(val).append("\n");
        }
        headers.put(s, value.toString().trim());
      }

      is.close();

      final InputStream es = conn.getErrorStream();
      if (es != null) {
        es.close();
      }

      // Without an expected type, the collected headers are dropped and an empty map is returned.
      if (clazz != null) {
        return new LoadedResource(result, headers, outputFile);
      } else {
        return new LoadedResource(null, new HashMap(), outputFile);
      }

    } catch (final IOException e) {

      // Full stack trace at debug level; otherwise a one-line error with the status code.
      if (log.isDebugEnabled()) {
        log.debug(e.getMessage(), e);
      } else {
        log.error("HTTP error " + conn.getStatusCode() + ": " + e.getMessage());
      }

      final InputStream es = conn.getErrorStream();

      JSONObject json = null;

      // A failed parse of the error body is swallowed and leaves json null; when debug output is
      // on, its err file has already been written by then.
      if (es != null) {
        try {

          json = Assertions.requireNotNull((JSONObject) parseStream(es, JSONObject.class, id, requestStartTime, "err", null, conn));
          log.error(json.toJSONString());
        } catch (final IOException e2) {
          // ignored; the original error is rethrown below
        }
      }

      // The error body, when parsed, is passed to shouldRetry, which lets a subclass retry based
      // on the server's JSON error.
      if (shouldRetry(url, conn, e, json)) {
        throw new RetryException();
      }

      final int code = conn.getStatusCode();

      // onErrorResponse may throw JsonIoException instead of the original error; the default does
      // nothing.
      if (json != null) {
        onErrorResponse(code, json, e);
      }

      // Handle auth errors
      if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
        // A 401 is rethrown as is, without inspecting any Location header.
        throw e;
      }

      // Handle HTTP redirects
      if (code == HttpURLConnection.HTTP_MOVED_PERM) {

        try {

          final String requestScheme = URI.create(conn.getUrl()).getScheme();
          final List values = (List) conn.getResponseHeaders().get("Location");

          if (values != null && values.size() == 1) {

            final String newUrl = (String) values.getFirst();
            final String responseScheme = URI.create(newUrl).getScheme();

            if (requestScheme.equalsIgnoreCase("http") && responseScheme.equalsIgnoreCase("https")) {
              throw new IOException("The server is redirecting from HTTP to HTTPS.\n\nFor security reasons, such redirects can't be followed automatically. Please fix your configuration to match the new URL:\n\n" + newUrl.split("\\?")[0]);
            }
          }

        } catch (final MalformedURLException ignored) {
          // ignored; the original error is rethrown below
        }
      }

      throw e;
    }
  }

  /**
   * Parses JSON output from stream.
   */
  @Nullable
  private Object parseStream(final InputStream is, @Nullable final Class clazz, final int id, final long requestStartTime, final String extension, @Nullable final Long responseStartTime, final HttpClientExchange conn) throws IOException {

    // The whole body is buffered and decoded with the response charset before parsing.
    final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    FileUtils2.copyStream(is, buffer);

    final String result = new String(buffer.toByteArray(), charset);
    // The debug copy is written before parsing, so it exists even when parsing fails, and its path
    // is added to the error message.
    final Path outputFile = writeDebugFile(result, id, requestStartTime, responseStartTime, extension, conn, charset);

    if (log.isDebugEnabled()) {
      log.debug("got following content:\n" + result);
    }

    // A null class returns after logging and dumping, without parsing.
    if (clazz == null) {
      return null;
    }

    final JSONParser parser = new JSONParser();

    final Object obj;

    try {
      obj = parser.parse(result);
    } catch (final ParseException e) {

      final String merged = "Could not parse response: " + e.toString();

      if (outputFile != null) {
        throw new IOException(merged + "\n\nDebug file: " + outputFile.toString(), e);
      }

      throw new IOException(merged);
    }

    // The parsed value must be an instance of clazz, which checkType enforces.
    return Assertions.requireNotNull(requireValueOrNull(obj, clazz));
  }

  @Nullable
  @SneakyThrows
  private static Path writeDebugFile(final String result, final int id,
      final long requestStartTime, @Nullable final Long responseStartTime,
      final String extension, final HttpClientExchange conn, final Charset charset) {

    // With no debug directory, nothing is written and null is returned.
    final Path outputFile = debugPath(id, requestStartTime);

    if (outputFile == null) {
      return null;
    }

    // The extension is appended to the prefix, for example norterex.7.1000.out or
    // norterex.7.1000.in.raw.
    final Path fileWithExt = Paths.get(outputFile + extension);
    // Each prefix and extension pair is expected to be written only once, so the file must not
    // exist yet.
    Assertions.assertTrue(!Files.exists(fileWithExt));

    try {
      try (final OutputStream amended = Files.newOutputStream(fileWithExt)) {

        // The header lines are written as UTF-8 while the body below is in the given charset, so
        // one file can mix two encodings.
        final PrintWriter pw = new PrintWriter(new OutputStreamWriter(amended, StandardCharsets.UTF_8));
        pw.write("URL: " + conn.getUrl() + "\n");
        pw.write("Encoding: " + charset.name() + "\n");

        if (responseStartTime != null) {
          pw.write("Response time: " + (System.currentTimeMillis() - responseStartTime) + "ms\n");
        }

        if (debugHeaders) {

          final Map requestHeaders = conn.getRequestHeaders();

          for (final String name : (List<String>) CollectionUtils.sortedNaturalCopy(requestHeaders.keySet())) {
            pw.write("HEADER SENT: " + name + ": " + requestHeaders.get(name) + "\n");
          }

          final Map responseHeaders = conn.getResponseHeaders();

          final Set responseHeaderNames = new HashSet(responseHeaders.keySet());
          CollectionUtils.clear(responseHeaderNames);

          for (final String name : (List<String>) CollectionUtils.sortedNaturalCopy(responseHeaderNames)) {
            pw.write("HEADER RECV: " + name + ": " + responseHeaders.get(name) + "\n");
          }
        }

        // The body bypasses the PrintWriter, so flushing first keeps the header lines ahead of it
        // in the file.
        pw.flush();
        amended.write(result.getBytes(charset));

      }
    } catch (final IOException e) {
      throw new IOException("Failed to write JSON debug output file '" + fileWithExt + "'.\n\nPlease check file system permissions and make sure that the parent directory exists.", e);
    }

    return fileWithExt;
  }

  /**
   * Builds the shared prefix norterex.<id>.<startMillis>. under debugDir; an invalid path is
   * logged and yields null, which switches debug output off for that request.
   */
  @Nullable
  private static Path debugPath(final int id, final long requestStartTime) {

    Path bucketFile = null;

    if (debugDir != null) {

      try {
        bucketFile = Paths.get(debugDir, "norterex." + id + "." + requestStartTime + ".");
      } catch (final InvalidPathException e) {
        log.error(e.getMessage(), e);
      }
    }

    return bucketFile;
  }

  @SneakyThrows
  private static void handleSslFailure(final IOException e, final String url, final TlsProvider ssl, final BooleanFlag authAttempted, final BooleanFlag sslRetried) {

    // Every non-SSL IOException is rethrown, and so is an SSLException the provider does not
    // allow.
    if (e instanceof SSLException) {

      if (!ssl.isAllowed(url, e.getMessage())) {
        throw e;
      }

      // In this file authAttempted is only handed to the TlsProvider, so whether it is set depends
      // on the provider; when set, the request is cancelled rather than retried.
      if (authAttempted.getValueSynchronized()) {

        throw new JsonCancelledException();
      } else if (!sslRetried.getValueSynchronized()) {

        // If the key manager was never consulted, the SSL failure is final.
        throw e;
      }

      // Otherwise the caller sends the request again
    } else {
      throw e;
    }
  }

  /**
   * Null passes through unchanged; any other value must be an instance of clazz.
   */
  @Nullable
  private static Object requireValueOrNull(@Nullable final Object value, @NotNull final Class clazz) {

    if (value == null) {
      return null;
    }

    return checkType(value, clazz);
  }

  /**
   * Tries each protocol from tlsProtocols in order and keeps the first one that exists and
   * initializes. A missing algorithm moves on to the next, while an initialization failure throws
   * at once.
   */
  @SneakyThrows
  public static SSLContext createSslContext(final KeyManager[] km, final TrustManager[] tm) {

    SSLContext result = null;

    NoSuchAlgorithmException last = null;

    for (final String protocol : (List<String>) tlsProtocols()) {
      try {

        SSLContext ctx = SSLContext.getInstance(protocol);
        // A null SecureRandom lets the context use its default source of randomness.
        ctx.init(km,tm,null);

        result = ctx;
        break;

      } catch (final NoSuchAlgorithmException e) {
        last = e;
      } catch (final KeyManagementException e) {
        throw new IOException(e.getMessage());
      }
    }

    // If no protocol worked, the last NoSuchAlgorithmException becomes the cause; an empty
    // protocol list gives a new one with no message.
    if (result == null) {
      if (last != null) throw new IOException(last);
      else throw new IOException(new NoSuchAlgorithmException());
    }

    return result;
  }

  /**
   * Protocols tried in order when creating the SSL context.
   */
  private static List tlsProtocols() {

    // A new mutable list is built on each call, holding only "TLS", so createSslContext makes a
    // single attempt.
    List result = new ArrayList();
    result.add("TLS");

    return result;
  }
}
