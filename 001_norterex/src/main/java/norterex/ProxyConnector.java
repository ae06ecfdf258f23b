/*
 * Opens URL connections that follow the proxy settings: openConfiguredConnection chooses an
 * auto-detected proxy, a manual proxy or no proxy, applies optional certificate fingerprint checks
 * and the timeouts, and every other public method funnels into it. openStreamWithRetry loops until
 * a stream opens, showing a ProxyFailureDialog after network errors, while openStreamRetrying
 * quietly retries unknown-host failures using the connection.maxRetries and connection.retryDelay
 * properties. Excluded hosts come from the http.nonProxyHosts system property and the
 * no_proxy/NO_PROXY environment variables. Shared state is the static timeouts and properties,
 * plus the JVM-wide default Authenticator, which a manual proxy with a user replaces.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;

import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Objects;
import java.util.StringTokenizer;

import javax.net.ssl.HttpsURLConnection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ProxyConnector {
   private static final Logger2 log = Log.getLogger("q.proxy");
   /**
    * Built once in the static initializer, so later changes to the two timeout properties do not
    * affect it.
    */
   public static final Connection defaultTimeouts;
   /**
    * Both retry properties are read through getValue on every failed attempt, so their current
    * values apply.
    */
   private static final IntegerProperty maxRetriesProp = new ConnectionRetriesProp();
   private static final IntegerProperty retryDelayProp = new RetryDelayProp();

   static {
      int connectTimeout = new ProxyConnectTimeoutProp().getValue();
      int readTimeout = new ProxyReadTimeoutProp().getValue();
      defaultTimeouts = new Connection(connectTimeout, readTimeout);
   }

   @NotNull
   public static InputStream openStreamWithRetry(@NotNull String runningFor, @NotNull URL url, Connection timeouts, @NotNull ProxySettings proxy, @NotNull ProxySync proxySync, @NotNull ShellScope progress, boolean checkFingerprints) throws IOException, CancelledException4 {
      // The loop can block on host resolution and on the failure dialog, so it must not run on the
      // SWT thread.
      DisplayManager.checkNotSwtThread();

      while(true) {
         // Each pass rebuilds the connection from the settings, so proxy changes made from the
         // failure dialog apply to the next attempt; errors thrown here, such as an unresolved
         // host, are not caught and propagate.
         URLConnection connection = openConfiguredConnection(url, timeouts, proxy, proxySync, checkFingerprints);

         InputStream stream;
         try {
            stream = FileUtils2.openInputStream(connection);
         } catch (IOException ex) {
            String message = "Could not connect to " + url.getProtocol() + "://" + url.getHost() + ".";
            log.warn(message, ex);
            // Returns false for errors that are not network errors, which are rethrown; for
            // network errors it shows the dialog and either returns true, which starts another
            // pass, or throws CancelledException4.
            if(!handleConnectFailure(ex, message, runningFor, proxy, proxySync, progress)) {
               throw ex;
            }
            continue;
         }

         return stream;
      }
   }

   /**
    * Retries only UnknownHostException, with the default timeouts and no dialog; any other
    * IOException propagates at once.
    */
   public static InputStream openStreamRetrying(@NotNull URL url, @NotNull ProxySettings proxy, @NotNull ProxySync proxySync, boolean checkFingerprints, boolean logRelocation) throws IOException {
      int retry = 0;

      while(true) {
         try {
            URLConnection connection = openConfiguredConnection(url, defaultTimeouts, proxy, proxySync, checkFingerprints);
            InputStream is = FileUtils2.openInputStream(connection);
            // Checked after the stream opens, because only then does getURL reflect any redirect
            // the connection followed.
            if(logRelocation && !Objects.equals(url, connection.getURL())) {
               log.warn(url + " redirects to: " + connection.getURL());
            }

            return is;
         } catch (UnknownHostException ex) {
            // retry is compared before it is incremented: with the default 30, failures 1 to 30
            // are logged as retry 1 to 30 and retried, and the 31st failure is thrown, giving 31
            // attempts in all.
            if(retry++ >= maxRetriesProp.getValue()) {
               throw ex;
            }

            log.warn(ex.getMessage() + " retry " + retry);
            ThreadUtils.sleepMillis(retryDelayProp.getValue());
         }
      }
   }

   @NotNull
   public static URLConnection openConnection(@NotNull URL url, @NotNull ProxySettings proxy, @NotNull ProxySync proxySync) throws IOException {
      return openConnectionFor(url, defaultTimeouts, proxy, proxySync);
   }

   @NotNull
   public static URLConnection openConnectionFor(@NotNull URL url, @NotNull Connection timeouts, @NotNull ProxySettings proxy, @NotNull ProxySync proxySync) throws IOException {
      return openConfiguredConnection(url, timeouts, proxy, proxySync, false);
   }

   @NotNull
   public static URLConnection openConfiguredConnection(@NotNull URL url, @NotNull Connection timeouts, @NotNull ProxySettings proxy, @NotNull ProxySync proxySync, boolean checkFingerprints) throws IOException {
      String proxyHost = proxy.getProxyHost();
      int port = proxy.getPort();
      String user = proxy.getProxyUser();
      URLConnection result;
      // Because && binds before ||, a non-file URL enters this branch when neither auto-detection
      // nor a manual proxy is active, or when its host is not excluded; excluded hosts under a
      // proxy, and all file URLs, connect directly without resolving the host first.
      if((!proxy.isAutoDetect() && proxyHost == null || !isNonProxyHost(url.getHost())) && !"file".equals(url.getProtocol())) {
         if(proxy.isAutoDetect()) {
            log.debug("auto-detecting proxy for " + url);
            List<Proxy> proxies;
            try {
               // The system ProxySelector may return several candidates, including Proxy.NO_PROXY
               // for a direct connection.
               proxies = ProxySelector.getDefault().select(url.toURI());
            } catch (IllegalArgumentException | URISyntaxException ex) {
               throw new IOException("Could not convert URL " + url + " to URI", ex);
            }

            // use the first detected proxy through which a connection can be opened
            URLConnection connection = null;
            for(Proxy candidate : proxies) {
               if(candidate == null) {
                  continue;
               }

               SocketAddress address = candidate.address();
               // Proxy.NO_PROXY has no address; it is still tried below, which gives a direct
               // connection.
               if(address == null) {
                  log.debug(" no proxy");
               } else {
                  log.info("using auto-detected proxy at " + address + " for " + url);
               }

               try {
                  // openConnection only creates the connection object without connecting, so the
                  // first non-null candidate normally wins, and connect failures show up later
                  // when the stream is opened.
                  connection = url.openConnection(candidate);
               } catch (IOException ex) {
                  log.warn(" problem connecting to proxy " + candidate, ex);
                  continue;
               }
               break;
            }

            // Reached when the selector returned no usable candidate or every one threw.
            if(connection == null) {
               throw new IOException("Could not auto-detect a proxy to " + url + ".");
            }

            result = connection;
         } else if(proxyHost != null) {
            log.debug("using proxy " + proxyHost + " (user: " + user + ") for accessing " + url);
            if(user != null) {
               String password = proxySync.getPassword();
               if(password != null) {
                  // Replaces the JVM-wide default authenticator for all later connections;
                  // ProxyAuthenticator answers only proxy challenges. With a null password the
                  // earlier default stays in place.
                  Authenticator.setDefault(new ProxyAuthenticator(user, password));
               }
            }

            // Resolves the proxy name up front with retries, so a network that is still starting
            // up fails with a clear message.
            waitForHostResolution(proxyHost, "proxy host");
            InetSocketAddress proxyAddress = new InetSocketAddress(proxyHost, port);
            // The proxy is always used as an HTTP proxy, whatever the URL's protocol.
            result = url.openConnection(new Proxy(Proxy.Type.HTTP, proxyAddress));
         } else {
            log.debug("using no proxy accessing " + url);
            waitForHostResolution(url.getHost(), "host");
            result = url.openConnection();
         }
      } else {
         log.debug(url + " ignored for proxy handling");
         result = url.openConnection();
      }

      // Fingerprint checking only applies to HTTPS connections; for other connection types the
      // flag has no effect.
      if(checkFingerprints && result instanceof HttpsURLConnection) {
         HttpsURLConnection connection1 = (HttpsURLConnection)result;
         FingerprintTrustManager.applyTrustedFingerprints(connection1);
      }

      // Timeouts apply to every connection returned, file URLs included.
      timeouts.apply(result);
      return result;
   }

   private static boolean handleConnectFailure(@NotNull IOException e, @NotNull String message, @NotNull String runningFor, @NotNull ProxySettings proxy, @NotNull ProxySync proxySync, @NotNull ShellScope progress) throws CancelledException4 {
      DisplayManager.checkNotSwtThread();
      // Only socket timeouts, socket exceptions and unknown hosts count as retryable;
      // isRetryableNetworkError lists them.
      if(!isRetryableNetworkError(e)) {
         return false;
      } else {
         StringBuilder details = new StringBuilder();
         String proxyHost = proxy.getProxyHost();
         if(proxyHost != null) {
            details.append("Tried to connect using the proxy server ").append(proxyHost).append(", port ").append(proxy.getPort()).append(".\n");
         }

         details.append("Details: ").append(e.getMessage());
         // A false result from BlockingLoader.succeeds becomes CancelledException4; otherwise the
         // caller opens a new connection.
         if(!BlockingLoader.succeeds(() -> new ProxyFailureDialog(message, details.toString(), runningFor, proxy, proxySync, progress))) {
            throw new CancelledException4();
         }

         return true;
      }
   }

   /**
    * With retry starting at 10, up to 11 lookups are made with 1-second sleeps between them, about
    * 10 seconds in all before the IOException; the system property proxy.skipResolveIp skips
    * resolution entirely.
    */
   private static void waitForHostResolution(String hostname, String description) throws IOException {
      if(!SystemProperties.getBoolean("proxy.skipResolveIp", false)) {
         int retry = 10;

         while(true) {
            try {
               InetAddress address = InetAddress.getByName(hostname);
               log.debug("Host \'" + hostname + "\' resolved to IP address " + address.getHostAddress());
               return;
            } catch (UnknownHostException ex) {
               if(retry == 0) {
                  throw new IOException("Could not resolve the IP address of the " + description + " \'" + hostname + "\'.", ex);
               }

               --retry;
               ThreadUtils.sleepSeconds(1.0D);
            }
         }
      }
   }

   /**
    * A null host is never treated as excluded, so the caller's proxy decision then depends on the
    * other conditions.
    */
   private static boolean isNonProxyHost(@Nullable String host) {
      if(host == null) {
         return false;
      } else {
         String nonProxyHosts = SystemProperties.getSystemProperty("http.nonProxyHosts");
         if(nonProxyHosts != null) {
            // Entries are separated by '|' and matched as globs, for example "localhost|*.local".
            StringTokenizer t = new StringTokenizer(nonProxyHosts, "|");

            while(t.hasMoreTokens()) {
               String hostSpec = t.nextToken().trim();
               if((new GlobPattern(hostSpec)).matches(host)) {
                  return true;
               }
            }
         }

         // Both the lower-case and upper-case environment variable names are checked.
         return isListedInEnv("no_proxy", host) || isListedInEnv("NO_PROXY", host);
      }
   }

   private static boolean isListedInEnv(String proxyEnv, String host) {
      String no_proxy = System.getenv(proxyEnv);
      if(no_proxy == null) {
         return false;
      } else {
         // Entries are split on commas and compared as they are, without trimming.
         String[] hosts = no_proxy.split(",");

         for(String hostSpec : hosts) {
            // entries starting with '.' match any subdomain
            if(hostSpec.startsWith(".")) {
               // ".example.com" matches "a.example.com" but not "example.com" itself, because the
               // host must be longer than the entry.
               if(host.length() > hostSpec.length() && host.endsWith(hostSpec)) {
                  return true;
               }
            } else if(host.equals(hostSpec)) {
               return true;
            }
         }

         return false;
      }
   }

   private static boolean isRetryableNetworkError(Exception e) {
      return e instanceof SocketTimeoutException || e instanceof SocketException || e instanceof UnknownHostException;
   }
}
