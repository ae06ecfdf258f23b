/*
 * Supplies GoLexer to LexerTokenizer and maps its numeric token types onto TokenKind2 categories
 * for highlighting.
 */
package norterex;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;

final class GoMapper extends LexerTokenizer {
    public GoMapper() {}

    @Override
    protected Lexer createLexer(CharStream input) { return new GoLexer(input); }

    @Override
    protected TokenKind2 classifyToken(int type) {
        return switch (type) {
            // Types 1 to 7 each get their own category, 8 and 9 share COMMENT, and any other type
            // is INVALID.
            case 1 -> TokenKind2.STRING;
            case 2 -> TokenKind2.LITERAL;
            case 3 -> TokenKind2.PUNCTUATION;
            case 4 -> TokenKind2.TYPE;
            case 5 -> TokenKind2.KEYWORD;
            case 6 -> TokenKind2.IDENTIFIER;
            case 7 -> TokenKind2.WHITESPACE;
            case 8, 9 -> TokenKind2.COMMENT;
            default -> TokenKind2.INVALID;
        };
    }
}
