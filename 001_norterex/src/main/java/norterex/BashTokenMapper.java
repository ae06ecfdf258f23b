/*
 * Tokenizes Bash source: createLexer runs BashLexer over the input, and classifyToken turns each
 * numeric token type into a TokenKind2 for highlighting. Many lexer types collapse into one kind,
 * so most kinds list several numbers.
 */
package norterex;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;

final class BashTokenMapper extends LexerTokenizer {
    public BashTokenMapper() {
    }

    @Override
    protected Lexer createLexer(CharStream input) {
        return new BashLexer(input);
    }

    @Override
    protected TokenKind2 classifyToken(int type) {
        // The numbers must match BashLexer's token type constants. A type that is added to the
        // lexer but not listed here falls to INVALID.
        switch (type) {
            case 1:
                return TokenKind2.PRAGMA_SHEBANG;
            case 2:
                return TokenKind2.COMMENT;
            case 3:
                return TokenKind2.CODE;
            case 4:
                return TokenKind2.KEYWORD;
            case 5:
            // Types 5, 30, 60 and 68 are all escapes; for example, type 30 returns ESCAPE exactly
            // as 5 does.
            case 30:
            case 60:
            case 68:
                return TokenKind2.ESCAPE;
            case 7:
            case 8:
            case 21:
            case 22:
            case 23:
            case 29:
            case 33:
            case 34:
            case 41:
            case 46:
            case 56:
                // Eleven distinct types share VARIABLE, the widest group after STRING.
                return TokenKind2.VARIABLE;
            case 9:
            case 10:
            case 11:
            case 12:
            case 24:
            case 31:
            case 32:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 43:
            case 44:
            case 45:
            case 47:
            case 48:
            case 53:
            case 57:
            case 58:
            case 69:
                // STRING collects the most types, twenty-one in all.
                return TokenKind2.STRING;
            case 14:
            case 20:
            case 25:
            case 28:
            case 42:
            case 49:
            case 50:
            case 55:
            case 61:
            case 65:
            case 66:
            case 67:
                return TokenKind2.PUNCTUATION;
            case 16:
            case 27:
            case 51:
            case 62:
                return TokenKind2.LITERAL;
            case 17:
            case 26:
            case 52:
            case 63:
                return TokenKind2.IDENTIFIER;
            case 18:
            case 19:
            case 54:
            case 64:
                return TokenKind2.WHITESPACE;
            default:
                // This also catches ANTLR's EOF type, -1, and any number not listed above.
                return TokenKind2.INVALID;
        }
    }
}
