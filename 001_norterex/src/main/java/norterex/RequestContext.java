/*
 * Adapts one HttpURLConnection to the exchange interface: getOutputStream carries the request
 * body, while status, headers and input stream read the response, gunzipped when asked for and
 * announced. HttpURLConnection refuses body writes once the response has been read, so callers
 * write first, then read.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Wraps one HttpURLConnection as an HttpClientExchange. The JsonHttpClient argument is not stored.
 */
class RequestContext implements HttpClientExchange {
    final String url;
    final HttpURLConnection connection;
    final boolean acceptsGzip;
    /**
     * Kept by reference; getRequestHeaders wraps it in a read-only view, so later changes to this
     * map still show through.
     */
    final Map requestHeaders;

    RequestContext(JsonHttpClient jsonHttpClient2, String str, HttpURLConnection httpURLConnection, boolean z, Map map) {
        this.url = str;
        this.connection = httpURLConnection;
        this.acceptsGzip = z;
        this.requestHeaders = map;
    }

    @Override // norterex.HttpClientExchange
    public String getUrl() {
        return this.url;
    }

    @Override // norterex.HttpClientExchange
    public InputStream getInputStream() throws IOException {
        InputStream openInputStream = FileUtils2.openInputStream(this.connection);
        if (!this.acceptsGzip) {
            return openInputStream;
        }
        List list = this.connection.getHeaderFields().get("Content-Encoding");
        // Only a Content-Encoding value exactly equal to gzip triggers decompression; without that
        // header the raw stream is returned.
        return list == null ? openInputStream : list.contains("gzip") ? new GZIPInputStream(openInputStream) : openInputStream;
    }

    @Override // norterex.HttpClientExchange
    public OutputStream getOutputStream() {
        try {
            return this.connection.getOutputStream();
        } catch (Throwable th) {
            // The IOException from the connection reaches callers unchanged, although this method
            // declares none.
            throw rethrow(th);
        }
    }

    @Override // norterex.HttpClientExchange
    public Map getRequestHeaders() {
        return Collections.unmodifiableMap(this.requestHeaders);
    }

    @Override // norterex.HttpClientExchange
    public Map getResponseHeaders() {
        return this.connection.getHeaderFields();
    }

    @Override // norterex.HttpClientExchange
    public InputStream getErrorStream() {
        return this.connection.getErrorStream();
    }

    /**
     * Asking the connection for the response code sends the request if it has not been sent yet.
     */
    @Override // norterex.HttpClientExchange
    public int getStatusCode() throws IOException {
        return this.connection.getResponseCode();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }
}
