/*
 * Holds one server's login entry: its URL, an optional username kept in a settings node, and a
 * password and token cached in memory. The password goes to and from a TokenStore under a key from
 * CredentialStore.buildKey whose kind is "password" when a username is set and "token" otherwise,
 * so changing the username changes the key read or written. The cached token is only kept in
 * memory.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ServerCredentials extends PasswordBinding {
  @NotNull
  private final String url;
  
  @Nullable
  private String username;
  
  @Nullable
  private String cachedPassword;
  
  @Nullable
  private String cachedToken;
  
  public static ServerCredentials create(String url, PasswordStore settings) {
    return new ServerCredentials(url, settings);
  }
  
  @Nullable
  public static ServerCredentials load(PrefsNode settings, PasswordStore store) {
    // A node without "url" yields null, which PersistentCredentialStore answers by removing the
    // node.
    String url = settings.getString("url", null);
    if (url == null)
      return null; 
    return new ServerCredentials(settings, store, url);
  }
  
  static String normalizeUrl(@NotNull String url) {
    url = url.toLowerCase();
    if (!url.endsWith("/"))
      url = String.valueOf(url) + "/"; 
    return url;
  }
  
  private ServerCredentials(@NotNull String url, PasswordStore settings) {
    super(settings);
    this.url = url;
  }
  
  private ServerCredentials(PrefsNode settings, PasswordStore passwordStore, String url) {
    super(passwordStore);
    this.settings = settings;
    this.url = url;
    this.username = settings.getString("username", this.username);
  }
  
  @Override
  protected void onSettingsAttached(PrefsNode settings1) {
    // A newly attached node gets url and username, so load can rebuild the entry.
    settings1.putString("url", this.url);
    ConfigUtils.putString("username", this.username, settings1);
  }
  
  synchronized String getUrl() {
    return this.url;
  }
  
  @Nullable
  synchronized String getUsername() {
    return this.username;
  }
  
  synchronized void setUsername(@Nullable String username) {
    this.username = username;
    if (this.settings != null)
      ConfigUtils.putString("username", username, this.settings); 
  }
  
  @Nullable
  synchronized String getPassword(@NotNull String tokenId, @NotNull TokenStore tokenStore) {
    // Overwrites the cache even when the store has no value, leaving it null.
    this.cachedPassword = tokenStore.getTokenValue(passwordKey(tokenId));
    return this.cachedPassword;
  }
  
  synchronized void setCachedPassword(@Nullable String password) {
    this.cachedPassword = password;
  }
  
  @Nullable
  synchronized String storePassword(@NotNull String tokenId, @NotNull TokenStore tokenStore) {
    // Writes whatever is cached, and returns it so the caller can tell whether anything was.
    tokenStore.storeToken(passwordKey(tokenId), this.cachedPassword);
    return this.cachedPassword;
  }
  
  @Nullable
  synchronized String getToken() {
    return this.cachedToken;
  }
  
  synchronized void setToken(@Nullable String token) {
    this.cachedToken = token;
  }
  
  void applyPassword(@NotNull String url, @NotNull String tokenId, @NotNull IndexedTokenStoreProvider tokenStoreProvider) {
    // The "password" setting is a slot number; entries without one, or whose normalized URL
    // differs, register nothing.
    Integer slot = getIntSetting("password");
    if (slot == null || !normalizeUrl(this.url).equals(normalizeUrl(url)))
      return; 
    tokenStoreProvider.putValue(slot.intValue(), passwordKey(tokenId));
  }
  
  private String passwordKey(@NotNull String tokenId) {
    return CredentialStore.buildKey(this.url, tokenId, (this.username != null) ? "password" : "token");
  }
}
