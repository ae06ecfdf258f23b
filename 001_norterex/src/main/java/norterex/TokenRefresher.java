/*
 * Returns a usable access token for the given parameters, trying cheaper sources first. A directly
 * stored access token comes first. Next comes a cached token that is still valid for five minutes.
 * Otherwise a refresh token is exchanged through requestToken. After an exchange, the new refresh
 * token and a newly cached access token with expiry are stored. Each result is wrapped by the
 * subclass through wrapResult. @SneakyThrows lets IOException escape without a throws clause.
 */
package norterex;

import java.io.IOException;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONObject;

public abstract class TokenRefresher {
  @Nullable
  protected abstract String loadAccessToken(@NotNull Object parameters);
  
  @Nullable
  protected abstract String loadRefreshToken(@NotNull Object parameters);
  
  protected abstract void storeRefreshToken(@NotNull String refreshToken);
  
  protected abstract CachedToken loadCachedToken(@NotNull Object parameters);
  
  protected abstract void storeCachedToken(@NotNull Object parameters, @NotNull CachedToken cachedToken);
  
  protected abstract Object wrapResult(@NotNull TokenSource tokenSource, @NotNull Object parameters);
  
  protected abstract JSONObject requestToken(@NotNull String refreshToken, @NotNull Object parameters, @NotNull FingerprintStore store, @NotNull UrlOpener urlHandler, @Nullable ShellScope messageChannel) throws IOException;
  
  @NotNull
  @SneakyThrows
  public Object getValidToken(@NotNull Object parameters, @NotNull FingerprintStore store, @NotNull UrlOpener urlHandler, @Nullable ShellScope messageChannel, @Nullable Runnable refreshCallback) {
    // A directly stored token is used as is, with no expiry check, and is marked as coming from
    // storage.
    String token = loadAccessToken(parameters);
    if (token != null) {
      TokenSource tokenSource = new TokenSource(token, true);
      Object object = wrapResult(tokenSource, parameters);
      return object;
    } 
    // The same instant is used for the cache check and to compute the new expiry.
    long now = System.currentTimeMillis();
    CachedToken cached = loadCachedToken(parameters);
    // reuse the cached token only while it stays valid for at least five more minutes
    if (cached != null && cached
      .getExpiresAt() - 300000L > now) {
      TokenSource tokenSource = new TokenSource(cached.getToken(), false);
      Object object = wrapResult(tokenSource, parameters);
      return object;
    } 
    String refreshToken = loadRefreshToken(parameters);
    // Throws only when both the cache and the refresh token are unusable.
    if (refreshToken == null)
      throw new IOException("No refresh-token present. This indicates a problem with the Hosting Provider configuration (Preferences). Please check and recreate if necessary."); 
    JSONObject result = requestToken(refreshToken, parameters, store, urlHandler, messageChannel);
    Object accessTokenObj = result.get("access_token");
    Object refreshTokenObj = result.get("refresh_token");
    if (!(refreshTokenObj instanceof String))
      throw new IOException("Invalid refresh_token"); 
    String newRefreshToken = (String)refreshTokenObj;
    // The new refresh token is stored and the callback runs before the access token is checked. An
    // invalid access_token therefore still leaves the rotated refresh token saved.
    storeRefreshToken(newRefreshToken);
    if (refreshCallback != null)
      refreshCallback.run(); 
    if (!(accessTokenObj instanceof String))
      throw new IOException("Invalid access_token"); 
    String newAccessToken = (String)accessTokenObj;
    Object expiresInObj = result.get("expires_in");
    long refreshedTime;
    if (expiresInObj instanceof Long) {
      Long expiresIn = (Long)expiresInObj;
      // Example: expires_in 3600 gives now + 3,600,000 ms. The check above then reuses the token
      // for about 55 minutes.
      refreshedTime = now + expiresIn.longValue() * 1000L;
    } else if (expiresInObj instanceof String) {
      String expiresInStr = (String)expiresInObj;
      try {
        // A numeric string such as "3600" is accepted too, and any non-integer text is rejected as
        // an IOException.
        int expiresInVal = Integer.parseInt(expiresInStr);
        refreshedTime = now + expiresInVal * 1000L;
      } catch (NumberFormatException ex) {
        throw new IOException("Invalid expiry '" + expiresInStr + "'");
      } 
    } else {
      // no usable expiry: the cached token counts as already expired
      refreshedTime = 0L;
    } 
    // The cache is always overwritten, even with a zero expiry that makes the next call refresh
    // again.
    storeCachedToken(parameters, new CachedToken(newAccessToken, refreshedTime));
    TokenSource access = new TokenSource(newAccessToken, false);
    Object accessToken = wrapResult(access, parameters);
    return accessToken;
  }
}
