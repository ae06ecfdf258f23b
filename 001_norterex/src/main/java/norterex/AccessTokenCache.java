/*
 * Lets callers discard whatever access token an implementation has cached.
 */
package norterex;

public interface AccessTokenCache
{
  void clearCachedAccessToken();
}
