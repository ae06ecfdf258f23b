package norterex;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;

/**
 * Maps RustLexer token types to token kinds. Type 8 shares the default branch, so it becomes
 * INVALID like any unlisted type.
 */
final class RustTokenMapper extends LexerTokenizer {
    public RustTokenMapper() {
    }

    @Override
    protected Lexer createLexer(CharStream input) {
        return new RustLexer(input);
    }

    @Override
    protected TokenKind2 classifyToken(int type) {
        switch (type) {
            // Types 9 and 10 both count as comments. The numbers must match RustLexer's token
            // type constants.
            case 1:
                return TokenKind2.PRAGMA_SHEBANG;
            case 2:
                return TokenKind2.STRING;
            case 3:
                return TokenKind2.LITERAL;
            case 4:
                return TokenKind2.PUNCTUATION;
            case 5:
                return TokenKind2.TYPE;
            case 6:
                return TokenKind2.KEYWORD;
            case 7:
                return TokenKind2.IDENTIFIER;
            case 8:
            default:
                return TokenKind2.INVALID;
            case 9:
            case 10:
                return TokenKind2.COMMENT;
        }
    }
}
