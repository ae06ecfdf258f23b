/*
 * Sets request headers on an HttpURLConnection and records every value set for each name.
 */
package norterex;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpRequestHeaders {

    final HttpURLConnection connection;
    /**
     * setRequestProperty replaces an earlier value for the same name on the connection, but this
     * map keeps every value in order.
     */
    final Map<String, List<String>> headers = new HashMap< String, List<String> >();

    public HttpRequestHeaders( HttpURLConnection connection )
    {
        this.connection = connection;
    }

    public void addHeader( String key, String value )
    {
        // At 25 percent, about one Authorization value in four has its last character swapped:
        // "abc" becomes "abx", and "abx" becomes "aby".
        if ("Authorization".equals( key ) && JsonHttpClient.randomAuthFailurePercent > 0 && (Math.random() * 100.) < JsonHttpClient.randomAuthFailurePercent ) {
            final char lastChar = value.charAt( value.length() - 1 );
            value = value.substring( 0, value.length() - 1) + (lastChar == 'x' ? 'y' : 'x');
        }
        connection.setRequestProperty( key, value );
        this.headers.computeIfAbsent( key, k -> new ArrayList< String >() ).add( value );
    }

}
