/*
 * Holds the proxy configuration backed by a PrefsNode: each setter updates its field and writes
 * the matching preference, and the constructor reads them back. getProxyHost and getProxyUser give
 * the effective values ProxyConnector uses, null unless a manual proxy is enabled and
 * auto-detection is off, while getHost and getUser return the stored values regardless. The
 * injected factory creates a ProxySync only for an enabled manual proxy with a user.
 */
package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ProxySettings {
   private final PrefsNode prefs;
   @NotNull
   private final ProxySyncFactory syncFactory;
   private boolean autoDetect;
   private boolean enabled;
   private boolean authenticate;
   @Nullable
   private String host;
   private int port;
   @Nullable
   private String user;

   public ProxySettings(@NotNull PrefsNode prefs, @NotNull ProxySyncFactory syncFactory) {
      // Set before the preferences are read so it serves as the fallback for a missing port
      // preference.
      this.port = 3128;
      this.prefs = prefs;
      this.syncFactory = syncFactory;
      prefs.putRef("proxyHost", "host");
      prefs.putRef("proxyPort", "port");
      prefs.putRef("proxyUser", "user");
      prefs.putRef("useProxy", "enabled");
      this.host = prefs.getString("host", null);
      this.port = prefs.getInt("port", this.port);
      this.user = prefs.getString("user", null);
      // With no stored host, auto-detection defaults to on.
      this.autoDetect = prefs.getBoolean("autoDetect", this.host == null);
      // A stored enabled flag only counts when a host exists, so enabled implies host is not null.
      this.enabled = prefs.getBoolean("enabled", this.host != null) && this.host != null;
      // Likewise, authenticate can only be true when a user name is stored.
      this.authenticate = prefs.getBoolean("authenticate", this.user != null) && this.user != null;
   }

   public boolean isAutoDetect() {
      return this.autoDetect;
   }

   public void setAutoDetect(boolean value) {
      this.autoDetect = value;
      this.prefs.putBoolean("autoDetect", value);
   }

   @Nullable
   public String getProxyHost() {
      // Returns null in auto-detect mode or when disabled, which ProxyConnector reads as no manual
      // proxy.
      return this.enabled && !this.autoDetect?this.host:null;
   }

   @Nullable
   public String getHost() {
      return this.host;
   }

   public void setHost(@Nullable String host) {
      // Disabling keeps the old host in the field and preferences, so getHost still returns it.
      if(host == null) {
         this.enabled = false;
         this.prefs.putBoolean("enabled", false);
      } else {
         this.host = host;
         this.enabled = true;
         this.prefs.putString("host", host);
         this.prefs.putBoolean("enabled", true);
      }
   }

   public int getPort() {
      return this.port;
   }

   public void setPort(int port) {
      this.port = port;
      this.prefs.putInt("port", port);
   }

   @Nullable
   public String getProxyUser() {
      return this.authenticate && this.enabled && !this.autoDetect?this.user:null;
   }

   @Nullable
   public String getUser() {
      return this.user;
   }

   public void setUser(@Nullable String value) {
      // Clearing the user only turns authentication off; the stored name remains readable through
      // getUser.
      if(value == null) {
         this.authenticate = false;
         this.prefs.putBoolean("authenticate", false);
      } else {
         this.user = value;
         this.authenticate = true;
         this.prefs.putString("user", value);
         this.prefs.putBoolean("authenticate", true);
      }
   }

   @NotNull
   public ProxySync createSync(@Nullable ShellScope scope) throws ProxySyncException {
      // The factory is consulted only for an enabled manual proxy with a stored user; every other
      // case gets the shared NO_OP.
      if(this.enabled && !this.autoDetect && this.user != null) {
         return this.syncFactory.createSync(this, scope);
      } else {
         return ProxySync.NO_OP;
      }
   }

   public void createSyncAsync(@Nullable ShellScope scope, @NotNull Consumer r) {
      // When the condition fails, the consumer is never called.
      if(this.enabled && !this.autoDetect && this.user != null) {
         this.syncFactory.createSyncAsync(this, scope, r);
      }
   }

   @NotNull
   public SyncInitializer2 createInitializer(@Nullable ShellScope scope) {
      return new SettingsSyncInitializer(this, scope);
   }
}
