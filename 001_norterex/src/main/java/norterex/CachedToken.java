/*
 * Pairs a token string with its expiry in epoch milliseconds; TokenRefresher stores 0 when the
 * expiry is unknown.
 */
package norterex;

public class CachedToken {
  private final String token;
  
  private final long expiresAt;
  
  public CachedToken(String token, long expiresAt) {
    this.token = token;
    this.expiresAt = expiresAt;
  }
  
  public String getToken() {
    return this.token;
  }
  
  public long getExpiresAt() {
    return this.expiresAt;
  }
}
