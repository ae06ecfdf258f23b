/*
 * Classifies YAML tokens: createLexer builds YamlLexer over the input, and classifyToken maps
 * types 1 to 7 one-to-one onto a TokenKind2.
 */
package norterex;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;

final class YamlTokenMapper extends LexerTokenizer {
    public YamlTokenMapper() {
    }

    @Override
    protected Lexer createLexer(CharStream input) {
        return new YamlLexer(input);
    }

    @Override
    protected TokenKind2 classifyToken(int type) {
        // The numbers must match YamlLexer's token type constants.
        switch (type) {
            case 1:
                return TokenKind2.COMMENT;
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
            // EOF, which ANTLR numbers -1, and any type above 7 land here.
            default:
                return TokenKind2.INVALID;
        }
    }
}
