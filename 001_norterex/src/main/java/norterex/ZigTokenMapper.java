package norterex;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;

/**
 * Maps ZigLexer token types 1 to 8 to token kinds. Any other type becomes INVALID.
 */
final class ZigTokenMapper extends LexerTokenizer {
    public ZigTokenMapper() {
    }

    @Override
    protected Lexer createLexer(CharStream input) {
        return new ZigLexer(input);
    }

    @Override
    protected TokenKind2 classifyToken(int type) {
        switch (type) {
            // The numbers must match the token type constants of ZigLexer. Only type 8 counts as
            // a comment.
            case 1:
                return TokenKind2.STRING;
            case 2:
                return TokenKind2.LITERAL;
            case 3:
                return TokenKind2.PUNCTUATION;
            case 4:
                return TokenKind2.KEYWORD;
            case 5:
                return TokenKind2.TYPE;
            case 6:
                return TokenKind2.IDENTIFIER;
            case 7:
                return TokenKind2.WHITESPACE;
            case 8:
                return TokenKind2.COMMENT;
            default:
                return TokenKind2.INVALID;
        }
    }
}
