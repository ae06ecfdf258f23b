/*
 * Turns ClojureLexer tokens into highlight kinds; LexerTokenizer creates the lexer per accept call
 * and passes each token type through classifyToken.
 */
package norterex;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;

final class ClojureTokenizer extends LexerTokenizer {
    public ClojureTokenizer() {}

    @Override protected Lexer createLexer(CharStream is) { return new ClojureLexer(is); }

    /**
     * Type numbers follow ClojureLexer; there is no keyword kind here.
     */
    @Override protected TokenKind2 classifyToken(int tokenType) {
        return switch (tokenType) {
            case 1 -> TokenKind2.COMMENT;
            case 2 -> TokenKind2.STRING;
            case 3 -> TokenKind2.LITERAL;
            case 4 -> TokenKind2.PUNCTUATION;
            case 5 -> TokenKind2.IDENTIFIER;
            case 6 -> TokenKind2.WHITESPACE;
            // Numbers outside 1 to 6 are still emitted, marked INVALID.
            default -> TokenKind2.INVALID;
        };
    }
}
