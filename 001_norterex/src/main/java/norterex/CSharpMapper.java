/*
 * Supplies CSharpLexer to LexerTokenizer and maps each numeric token type it produces onto a
 * TokenKind2 category, whose StyleKind decides how the token is drawn.
 */
package norterex;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;

final class CSharpMapper extends LexerTokenizer {
    public CSharpMapper() {}

    @Override
    protected Lexer createLexer(CharStream input) { return new CSharpLexer(input); }

    @Override
    protected TokenKind2 classifyToken(int type) {
        return switch (type) {
            case 1 -> TokenKind2.PRAGMA_SHEBANG;
            // Several lexer types fold into one category here. A type missing from every case,
            // such as 11, 14, 16, 21 or 40, is shown as INVALID.
            case 2, 3, 4, 5, 6, 7, 8, 22, 23, 25, 27, 28, 30, 32, 35, 37, 42, 46, 47, 48, 49 -> TokenKind2.STRING;
            case 9, 24, 26, 31, 34 -> TokenKind2.ESCAPE;
            case 10, 41 -> TokenKind2.LITERAL;
            case 12, 43 -> TokenKind2.PUNCTUATION;
            case 13, 44 -> TokenKind2.TYPE;
            case 15 -> TokenKind2.KEYWORD;
            case 17, 39 -> TokenKind2.IDENTIFIER;
            case 18, 19, 45 -> TokenKind2.WHITESPACE;
            case 20, 38 -> TokenKind2.COMMENT;
            case 29, 33, 36 -> TokenKind2.STRING_INTERPOLATION;
            default -> TokenKind2.INVALID;
        };
    }
}
