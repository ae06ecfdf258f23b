/*
 * Runs a loopback HTTP server that receives the OAuth redirect. start returns at once and binds on
 * the executor, trying ports upward from a fixed start. It then either installs
 * OAuthCallbackHandler at the root path and passes the port to portConsumer, or reports an error.
 * start and stop share a lock and a stopped flag, so a stop before binding keeps any server from
 * being created.
 */
package norterex;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Optional;
import java.util.concurrent.Executor;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

import org.jetbrains.annotations.Nullable;

public class OAuthLocalServer {
    private static final Logger2 LOG = Log.getLogger("norterex.hostingProvider.server");

    public static OAuthLocalServer start(Executor executor, IntConsumer portConsumer, BiConsumer successConsumer, Consumer errorConsumer) {
        OAuthLocalServer localServer = new OAuthLocalServer();
        executor.execute(() -> {
            HttpServer server = null;
            // After the loop i holds the bound port, or 65535 when every port from 60013 to 65534
            // failed.
            int i;
            synchronized (localServer.lock) {
                if (localServer.stopped) {
                    return;
                }

                i = 60013;

                // Use the first local port on which the callback server can be started.
                while (i < 65535) {
                    try {
                        // Binds only the loopback address, so the callback is reachable only from
                        // this machine.
                        server = HttpServer.create(new InetSocketAddress("127.0.0.1", i), 1);
                        break;
                    } catch (IOException e) {
                        LOG.warn("Failed to startup server on port " + i + ": " + e.getMessage());
                        ++i;
                    }
                }

                // Assigned under the lock, so a concurrent stop sees either no server or this one.
                localServer.httpServer = server;
            }

            if (server == null) {
                errorConsumer.accept("Failed to startup local OAuth server.");
            } else {
                server.createContext("/", new OAuthCallbackHandler(errorConsumer, successConsumer, i));
                // Requests are handled on the same executor that started the server.
                server.setExecutor(executor);
                server.start();
                portConsumer.accept(i);
            }
        });
        return localServer;
    }

    private final Object lock = new Object();
    private HttpServer httpServer;
    private boolean stopped;

    private OAuthLocalServer() {
    }

    public void stop() {
        synchronized (this.lock) {
            this.stopped = true;
            if (this.httpServer != null) {
                // A delay of zero closes the server without waiting for exchanges in progress.
                this.httpServer.stop(0);
            }
        }
    }

    @Nullable
    static String decodeParameter(String parameter) {
        return Optional.ofNullable(parameter)
            .map((encoded) -> URLDecoder.decode(encoded, StandardCharsets.UTF_8))
            .orElse(null);
    }
}
