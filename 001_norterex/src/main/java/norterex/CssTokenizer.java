/*
 * Maps CssLexer token types to highlight kinds; LexerTokenizer runs the lexer over a CharStream
 * and hands each token's start, stop and kind to a TokenSink.
 */
package norterex;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;

final class CssTokenizer extends LexerTokenizer {
    public CssTokenizer() {}

    @Override protected Lexer createLexer(CharStream is) { return new CssLexer(is); }

    /**
     * Type numbers follow CssLexer; unmapped types fall to INVALID.
     */
    @Override protected TokenKind2 classifyToken(int tokenType) {
        // Types 1 to 7 map to the same kinds, in the same order, as in BasicTokenizer.
        return switch (tokenType) {
            case 1 -> TokenKind2.STRING;
            case 2 -> TokenKind2.LITERAL;
            case 3 -> TokenKind2.PUNCTUATION;
            case 4 -> TokenKind2.KEYWORD;
            case 5 -> TokenKind2.IDENTIFIER;
            case 6 -> TokenKind2.WHITESPACE;
            case 7 -> TokenKind2.COMMENT;
            default -> TokenKind2.INVALID;
        };
    }
}
