/*
 * Supplies MinimalLexer to LexerTokenizer and maps its six numeric token types onto TokenKind2
 * categories.
 */
package norterex;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;

final class MinimalMapper extends LexerTokenizer {
    public MinimalMapper() {}

    @Override
    protected Lexer createLexer(CharStream input) { return new MinimalLexer(input); }

    @Override
    protected TokenKind2 classifyToken(int type) {
        return switch (type) {
            case 1 -> TokenKind2.LITERAL;
            case 2 -> TokenKind2.PUNCTUATION;
            case 3 -> TokenKind2.IDENTIFIER;
            case 4 -> TokenKind2.WHITESPACE;
            // Types 5 and 6 both draw as comments; every other type is INVALID.
            case 5, 6 -> TokenKind2.COMMENT;
            default -> TokenKind2.INVALID;
        };
    }
}
