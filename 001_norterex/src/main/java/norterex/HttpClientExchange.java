/*
 * One HTTP exchange: the URL, request and response streams and headers, an error stream and the
 * status code.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * Exchange between the client and the server
 */
public interface HttpClientExchange
{
    String getUrl();
    InputStream getInputStream() throws IOException;
    OutputStream getOutputStream();

    Map getRequestHeaders();
    Map getResponseHeaders();
    InputStream getErrorStream();

    int getStatusCode() throws IOException;
}
