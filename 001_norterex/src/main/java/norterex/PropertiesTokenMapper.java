/*
 * Classifies PropertiesLexer tokens: createLexer supplies the lexer, and classifyToken turns each
 * type number into a TokenKind2.
 */
package norterex;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;

final class PropertiesTokenMapper extends LexerTokenizer {
    public PropertiesTokenMapper() {
    }

    @Override
    protected Lexer createLexer(CharStream input) {
        return new PropertiesLexer(input);
    }

    @Override
    protected TokenKind2 classifyToken(int type) {
        switch (type) {
            case 1:
                return TokenKind2.COMMENT;
            case 2:
            // Four types, 2, 5, 8 and 9, all count as whitespace.
            case 5:
            case 8:
            case 9:
                return TokenKind2.WHITESPACE;
            case 3:
                return TokenKind2.ATTRIB_NAME;
            case 4:
                return TokenKind2.PUNCTUATION;
            // Type 6 shares the default branch, so it becomes INVALID like any unlisted type.
            case 6:
            default:
                return TokenKind2.INVALID;
            case 7:
                return TokenKind2.ATTRIB_VALUE;
        }
    }
}
