/*
 * Receives a newly generated access token string, such as from a dialog.
 */
package norterex;

public interface AccessTokenSink {
    void setToken(String value);
}
