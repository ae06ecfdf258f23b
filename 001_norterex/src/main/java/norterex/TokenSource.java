package norterex;

/**
 * Holds a token with a flag: true only when TokenRefresher took it from loadAccessToken, false
 * when it came from the cache or a fresh request.
 */
public class TokenSource {
  private final String token;
  
  private final boolean fromStorage;
  
  public TokenSource(String token, boolean fromStorage) {
    this.token = token;
    this.fromStorage = fromStorage;
  }
  
  public String getToken() {
    return this.token;
  }
  
  public boolean isFromStorage() {
    return this.fromStorage;
  }
}
