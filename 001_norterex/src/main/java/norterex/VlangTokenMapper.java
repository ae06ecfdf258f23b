package norterex;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;

/**
 * Maps VlangLexer token types to token kinds. Types 23, 30, 37 and unlisted types become INVALID.
 */
final class VlangTokenMapper extends LexerTokenizer {
    public VlangTokenMapper() {
    }

    @Override
    protected Lexer createLexer(CharStream input) {
        return new VlangLexer(input);
    }

    @Override
    protected TokenKind2 classifyToken(int type) {
        switch (type) {
            // The numbers are VlangLexer constants, grouped by kind. String start/end, content,
            // interpolation and escape types appear to repeat for each string mode. When the lexer
            // gains a mode, each kind needs the new type added.
            case 1:
            case 11:
            case 38:
                return TokenKind2.PRAGMA_SHEBANG;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 19:
            case 24:
            case 26:
            case 31:
            case 34:
                return TokenKind2.STRING_START_END;
            case 7:
                return TokenKind2.LITERAL;
            case 8:
                return TokenKind2.PUNCTUATION;
            case 9:
                return TokenKind2.TYPE;
            case 10:
                return TokenKind2.KEYWORD;
            case 12:
                return TokenKind2.IDENTIFIER;
            case 13:
                return TokenKind2.WHITESPACE;
            case 14:
            case 15:
            case 16:
            case 18:
                return TokenKind2.COMMENT_START_END;
            case 17:
                return TokenKind2.COMMENT_CONTENT;
            case 20:
            case 25:
            case 27:
            case 32:
            case 35:
                return TokenKind2.STRING_CONTENT;
            case 21:
            case 33:
                return TokenKind2.STRING_INTERPOLATION;
            case 22:
            case 29:
            case 36:
                return TokenKind2.ESCAPE;
            case 23:
            case 30:
            case 37:
                return TokenKind2.INVALID;
            default:
                return TokenKind2.INVALID;
        }
    }
}
