/*
 * Supplies InterpolatedStringLexer to LexerTokenizer and maps each numeric token type it emits to
 * a TokenKind2 category, which selects the display style.
 */
package norterex;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;

final class InterpolatedStringMapper extends LexerTokenizer {
    public InterpolatedStringMapper() {}

    @Override
    protected Lexer createLexer(CharStream input) { return new InterpolatedStringLexer(input); }

    @Override
    protected TokenKind2 classifyToken(int type) {
        return switch (type) {
            // Types 1 through 9 are all mapped, with 1 and 9 both counted as whitespace; anything
            // else is INVALID.
            case 1, 9 -> TokenKind2.WHITESPACE;
            case 2 -> TokenKind2.COMMENT;
            case 3 -> TokenKind2.STRING;
            case 4 -> TokenKind2.LITERAL;
            case 5 -> TokenKind2.PUNCTUATION;
            case 6 -> TokenKind2.KEYWORD;
            case 7 -> TokenKind2.IDENTIFIER;
            case 8 -> TokenKind2.STRING_INTERPOLATION;
            default -> TokenKind2.INVALID;
        };
    }
}
