package norterex;

import java.net.URLConnection;

import org.jetbrains.annotations.NotNull;

/**
 * The connect and read timeouts, in milliseconds, that a URL connection is opened with.
 */
public final class Connection {
   private final int connectTimeout;
   private final int readTimeout;

   public Connection(int connectTimeout, int readTimeout) {
      this.connectTimeout = connectTimeout;
      this.readTimeout = readTimeout;
   }

   /**
    * The read timeout.
    */
   public int getTimeout() {
      return readTimeout;
   }

   public void apply(@NotNull URLConnection connection) {
      connection.setConnectTimeout(connectTimeout);
      connection.setReadTimeout(readTimeout);
   }
}
