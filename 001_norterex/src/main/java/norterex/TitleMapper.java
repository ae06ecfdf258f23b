/*
 * Supplies TitleLexer to LexerTokenizer and maps the numeric token types it yields onto TokenKind2
 * categories for highlighting.
 */
package norterex;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;

final class TitleMapper extends LexerTokenizer {
    public TitleMapper() {}

    @Override
    protected Lexer createLexer(CharStream input) { return new TitleLexer(input); }

    @Override
    protected TokenKind2 classifyToken(int type) {
        return switch (type) {
            // Most categories pair two lexer types; 8 and 17 have no case and come out as INVALID.
            case 1, 2 -> TokenKind2.TITLE;
            case 3, 15 -> TokenKind2.STRING;
            case 4, 16 -> TokenKind2.LITERAL;
            case 5, 13 -> TokenKind2.IDENTIFIER;
            case 6, 14 -> TokenKind2.WHITESPACE;
            case 7, 11, 12 -> TokenKind2.COMMENT;
            case 9, 18 -> TokenKind2.PUNCTUATION;
            case 10 -> TokenKind2.KEYWORD;
            default -> TokenKind2.INVALID;
        };
    }
}
