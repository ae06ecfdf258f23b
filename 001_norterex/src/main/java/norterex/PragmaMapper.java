package norterex;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;

final class PragmaMapper extends LexerTokenizer {
    public PragmaMapper() {}

    @Override
    protected Lexer createLexer(CharStream input) { return new PragmaLexer(input); }

    @Override
    protected TokenKind2 classifyToken(int type) {
        return switch (type) {
            // Types 4 and 8 have no case and, like any type outside 1 to 17, come out as INVALID.
            case 1, 2 -> TokenKind2.STRING;
            case 3 -> TokenKind2.LITERAL;
            case 5, 9 -> TokenKind2.IDENTIFIER;
            case 6 -> TokenKind2.TYPE;
            case 7 -> TokenKind2.KEYWORD;
            case 10, 16 -> TokenKind2.WHITESPACE;
            case 11, 12 -> TokenKind2.COMMENT;
            case 13 -> TokenKind2.PRAGMA_SHEBANG;
            case 14, 17 -> TokenKind2.PUNCTUATION;
            case 15 -> TokenKind2.STRING_INTERPOLATION;
            default -> TokenKind2.INVALID;
        };
    }
}
