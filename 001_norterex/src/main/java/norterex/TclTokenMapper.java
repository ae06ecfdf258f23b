/*
 * Supplies TclLexer through createLexer, and classifyToken maps each of its token type numbers to
 * a TokenKind2 for highlighting.
 */
package norterex;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;

/**
 * Maps TclLexer token types to token kinds. Comments and strings are split into start/end and
 * content kinds, and types 9, 17 and unlisted types become INVALID.
 */
final class TclTokenMapper extends LexerTokenizer {
    public TclTokenMapper() {
    }

    @Override
    protected Lexer createLexer(CharStream input) {
        return new TclLexer(input);
    }

    @Override
    protected TokenKind2 classifyToken(int type) {
        // The numbers must match TclLexer's token type constants, and several kinds gather two
        // types.
        switch (type) {
            case 1:
                return TokenKind2.PRAGMA_SHEBANG;
            case 2:
            // Types 2 and 12 both mark comment bounds, with 13 as the content between them.
            // Strings split the same way with 4 and 14 around content 15.
            case 12:
                return TokenKind2.COMMENT_START_END;
            case 3:
                return TokenKind2.WHITESPACE;
            case 4:
            case 14:
                return TokenKind2.STRING_START_END;
            case 5:
                return TokenKind2.LITERAL;
            case 6:
                return TokenKind2.KEYWORD;
            case 7:
                return TokenKind2.IDENTIFIER;
            case 8:
                return TokenKind2.VARIABLE;
            case 9:
            // Case 9 shares the default branch; case 17 returns the same INVALID from its own
            // branch below.
            default:
                return TokenKind2.INVALID;
            case 10:
            // Types 10 and 16 are both escapes.
            case 16:
                return TokenKind2.ESCAPE;
            case 11:
                return TokenKind2.PUNCTUATION;
            case 13:
                return TokenKind2.COMMENT_CONTENT;
            case 15:
                return TokenKind2.STRING_CONTENT;
            case 17:
                return TokenKind2.INVALID;
        }
    }
}
