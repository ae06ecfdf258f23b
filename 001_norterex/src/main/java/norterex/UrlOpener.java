/*
 * Opens URL streams and connections; the two default openConnection methods fill in missing
 * arguments and end at the three-argument form.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.jetbrains.annotations.NotNull;

public interface UrlOpener {

    InputStream openStream(@NotNull String url,
                           @NotNull URL contextUrl,
                           Connection params,
                           @NotNull ShellScope scope,
                           boolean postRequest) throws IOException, CancelledException4;

    InputStream openStream(@NotNull URL url, boolean switchingPresetsForSession, boolean validateExpectedHost) throws IOException;

    default URLConnection openConnection(@NotNull URL url) {
        // With no params given, ProxyConnector.defaultTimeouts is used, and the next overload then
        // adds configure as false.
        return openConnection(url, ProxyConnector.defaultTimeouts);
    }

    default URLConnection openConnection(@NotNull URL url, @NotNull Connection params) {
        // configure defaults to false.
        return openConnection(url, params, false);
    }

    URLConnection openConnection(@NotNull URL url, @NotNull Connection params, boolean configure);
}
