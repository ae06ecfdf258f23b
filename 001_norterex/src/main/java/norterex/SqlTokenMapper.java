package norterex;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;

/**
 * Maps SqlLexer token types 1 to 9 to token kinds. Any other type becomes INVALID.
 */
final class SqlTokenMapper extends LexerTokenizer {
    public SqlTokenMapper() {
    }

    @Override
    protected Lexer createLexer(CharStream input) {
        return new SqlLexer(input);
    }

    @Override
    protected TokenKind2 classifyToken(int type) {
        switch (type) {
            // Types 8 and 9 both count as comments. The numbers must match the token type
            // constants of SqlLexer.
            case 1:
                return TokenKind2.PRAGMA_SHEBANG;
            case 2:
                return TokenKind2.STRING;
            case 3:
                return TokenKind2.LITERAL;
            case 4:
                return TokenKind2.PUNCTUATION;
            case 5:
                return TokenKind2.KEYWORD;
            case 6:
                return TokenKind2.IDENTIFIER;
            case 7:
                return TokenKind2.WHITESPACE;
            case 8:
            case 9:
                return TokenKind2.COMMENT;
            default:
                return TokenKind2.INVALID;
        }
    }
}
