/*
 * Callback that receives a single token string, as GitLabTokenPage uses it.
 */
package norterex;

public interface TokenListener2 {
    void onTokenReceived(String token);
}
