package norterex;

/**
 * Receives a token produced outside the editor, such as from OAuth generation.
 */
public interface TokenSink2 {
    void setToken(String value);
}
