/*
 * Maps CMakeLexer token types to highlight kinds; LexerTokenizer creates the lexer on each accept
 * call and classifies every token through this switch.
 */
package norterex;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;

final class CMakeTokenizer extends LexerTokenizer {
    public CMakeTokenizer() {}

    @Override protected Lexer createLexer(CharStream is) { return new CMakeLexer(is); }

    /**
     * Types 1 and 2 are both comments; numbers must follow CMakeLexer.
     */
    @Override protected TokenKind2 classifyToken(int token) {
        return switch (token) {
            case 1,
                 2 -> TokenKind2.COMMENT;
            case 3 -> TokenKind2.STRING;
            case 4 -> TokenKind2.LITERAL;
            case 5 -> TokenKind2.KEYWORD;
            case 6 -> TokenKind2.IDENTIFIER;
            case 7 -> TokenKind2.WHITESPACE;
            case 8 -> TokenKind2.PUNCTUATION;

            // Any number outside 1 to 8 is still emitted, marked INVALID, instead of causing an
            // error.
            default -> TokenKind2.INVALID;
        };
    }
}
