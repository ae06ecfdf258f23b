/*
 * Classifies TOML tokens: createLexer builds TomlLexer over the input, and classifyToken maps each
 * type number to a TokenKind2.
 */
package norterex;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;

final class TomlTokenMapper extends LexerTokenizer {
    public TomlTokenMapper() {
    }

    @Override
    protected Lexer createLexer(CharStream input) {
        return new TomlLexer(input);
    }

    @Override
    protected TokenKind2 classifyToken(int type) {
        // The numbers must match TomlLexer's token type constants.
        switch (type) {
            case 1:
                return TokenKind2.COMMENT;
            case 2:
            case 8:
                return TokenKind2.WHITESPACE;
            case 3:
            // Four types, 3, 4, 9 and 10, are all strings.
            case 4:
            case 9:
            case 10:
                return TokenKind2.STRING;
            case 5:
                return TokenKind2.LITERAL;
            case 6:
                return TokenKind2.IDENTIFIER;
            case 7:
                return TokenKind2.PUNCTUATION;
            case 11:
                return TokenKind2.ESCAPE;
            // Type 12 shares the default branch, so it becomes INVALID, as do EOF and any unlisted
            // type.
            case 12:
            default:
                return TokenKind2.INVALID;
        }
    }
}
