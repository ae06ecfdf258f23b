package norterex;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;

/**
 * Maps RubyLexer token types 1 to 9 to token kinds. Any other type, including EOF, becomes INVALID.
 */
final class RubyTokenMapper extends LexerTokenizer {
    public RubyTokenMapper() {
    }

    @Override
    protected Lexer createLexer(CharStream input) {
        return new RubyLexer(input);
    }

    @Override
    protected TokenKind2 classifyToken(int type) {
        switch (type) {
            // Types 7 and 8 both count as comments. The numbers must match the token type
            // constants of RubyLexer.
            case 1:
                return TokenKind2.CODE;
            case 2:
                return TokenKind2.STRING;
            case 3:
                return TokenKind2.LITERAL;
            case 4:
                return TokenKind2.KEYWORD;
            case 5:
                return TokenKind2.IDENTIFIER;
            case 6:
                return TokenKind2.WHITESPACE;
            case 7:
            case 8:
                return TokenKind2.COMMENT;
            case 9:
                return TokenKind2.PUNCTUATION;
            default:
                return TokenKind2.INVALID;
        }
    }
}
