package norterex;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;

/**
 * Maps SwiftLexer token types 1 to 10 to token kinds. Types 4 and 7 are both identifiers, and
 * unlisted types become INVALID.
 */
final class SwiftTokenMapper extends LexerTokenizer {
    public SwiftTokenMapper() {
    }

    @Override
    protected Lexer createLexer(CharStream input) {
        return new SwiftLexer(input);
    }

    @Override
    protected TokenKind2 classifyToken(int type) {
        switch (type) {
            // The numbers must match SwiftLexer's token type constants. Types 9 and 10 both count
            // as comments.
            case 1:
                return TokenKind2.STRING;
            case 2:
                return TokenKind2.LITERAL;
            case 3:
                return TokenKind2.PUNCTUATION;
            case 4:
            case 7:
                return TokenKind2.IDENTIFIER;
            case 5:
                return TokenKind2.TYPE;
            case 6:
                return TokenKind2.KEYWORD;
            case 8:
                return TokenKind2.WHITESPACE;
            case 9:
            case 10:
                return TokenKind2.COMMENT;
            default:
                return TokenKind2.INVALID;
        }
    }
}
