/*
 * Supplies DelimitedLexer to LexerTokenizer and maps each of its numeric token types onto a
 * TokenKind2 category for highlighting.
 */
package norterex;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;

final class DelimitedMapper extends LexerTokenizer {
    public DelimitedMapper() {}

    @Override
    protected Lexer createLexer(CharStream input) { return new DelimitedLexer(input); }

    @Override
    protected TokenKind2 classifyToken(int type) {
        return switch (type) {
            // The start/end, content and plain string categories all display as StyleKind.STRING,
            // and the comment variants as StyleKind.COMMENT. The finer split is visible only
            // through TokenKind2. Types 24, 30, 36 and 42 fall to INVALID.
            case 1, 2, 3, 4, 5, 19, 25, 31, 37, 43 -> TokenKind2.STRING_START_END;
            case 6 -> TokenKind2.LITERAL;
            case 7 -> TokenKind2.PUNCTUATION;
            case 8 -> TokenKind2.TYPE;
            case 9 -> TokenKind2.KEYWORD;
            case 10 -> TokenKind2.ANNOTATION;
            case 11 -> TokenKind2.IDENTIFIER;
            case 12 -> TokenKind2.WHITESPACE;
            case 13, 14, 15, 17 -> TokenKind2.COMMENT_START_END;
            case 16, 18 -> TokenKind2.COMMENT_CONTENT;
            case 20, 26, 32, 38, 44 -> TokenKind2.STRING_CONTENT;
            case 21, 22, 27, 28, 33, 34, 39, 40, 45 -> TokenKind2.STRING_INTERPOLATION;
            case 23, 29, 35, 41 -> TokenKind2.ESCAPE;
            default -> TokenKind2.INVALID;
        };
    }
}
