/*
 * Receives one token at a time, as a start, an end and its kind.
 */
package norterex;

public interface TokenSink {
    void emit(int start, int end, TokenKind2 kind);
}
