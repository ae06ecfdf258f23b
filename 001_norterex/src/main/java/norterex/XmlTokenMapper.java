package norterex;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;

/**
 * Maps XmlLexer token types to token kinds. Types 7, 11, 17, 20 and any type above 22 become
 * INVALID.
 */
final class XmlTokenMapper extends LexerTokenizer {
    public XmlTokenMapper() {
    }

    @Override
    protected Lexer createLexer(CharStream input) {
        return new XmlLexer(input);
    }

    @Override
    protected TokenKind2 classifyToken(int type) {
        switch (type) {
            // The numbers are XmlLexer constants, grouped by kind. Several kinds collect more
            // than one type, which likely covers different lexer modes.
            case 1:
            case 8:
            case 21:
                return TokenKind2.TAG;
            case 2:
                return TokenKind2.COMMENT;
            case 3:
            case 10:
            case 13:
            case 15:
                return TokenKind2.PUNCTUATION;
            case 4:
            case 22:
                return TokenKind2.PLAIN_TEXT;
            case 5:
            case 9:
            case 14:
            case 19:
                return TokenKind2.WHITESPACE;
            case 6:
                return TokenKind2.ESCAPE;
            case 12:
                return TokenKind2.ATTRIB_NAME;
            case 16:
            case 18:
                return TokenKind2.ATTRIB_VALUE;
            default:
                return TokenKind2.INVALID;
        }
    }
}
