/*
 * Supplies ErbLexer to LexerTokenizer and translates its numeric token types into TokenKind2
 * categories for highlighting.
 */
package norterex;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;

final class ErbMapper extends LexerTokenizer {
    public ErbMapper() {}

    @Override
    protected Lexer createLexer(CharStream input) { return new ErbLexer(input); }

    @Override
    protected TokenKind2 classifyToken(int type) {
        return switch (type) {
            // Unlisted types, such as 20, 28, 33 and 35, fall through to INVALID. Most categories
            // gather several lexer types.
            case 1, 2, 3, 5, 10, 21, 23, 30, 37 -> TokenKind2.TAG;
            case 4 -> TokenKind2.COMMENT;
            case 6, 12, 14, 16, 25, 32, 39 -> TokenKind2.PUNCTUATION;
            case 7, 8, 22, 27, 34, 40 -> TokenKind2.PLAIN_TEXT;
            case 9, 26, 41 -> TokenKind2.LITERAL;
            case 11, 15, 19, 29, 36, 42 -> TokenKind2.WHITESPACE;
            case 13 -> TokenKind2.ATTRIB_NAME;
            case 17, 18 -> TokenKind2.ATTRIB_VALUE;
            case 24, 31, 38 -> TokenKind2.STRING;
            default -> TokenKind2.INVALID;
        };
    }
}
