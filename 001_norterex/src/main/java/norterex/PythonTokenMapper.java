/*
 * Classifies Python source: createLexer wraps the input in PythonLexer, and classifyToken gives
 * each type from 1 to 11 its own kind. Types 2 and 3 share COMMENT, and any other type becomes
 * INVALID.
 */
package norterex;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;

final class PythonTokenMapper extends LexerTokenizer {
    public PythonTokenMapper() {
    }

    @Override
    protected Lexer createLexer(CharStream input) {
        return new PythonLexer(input);
    }

    @Override
    protected TokenKind2 classifyToken(int type) {
        // The numbers must match PythonLexer's token type constants.
        switch (type) {
            case 1:
                return TokenKind2.PRAGMA_SHEBANG;
            case 2:
            case 3:
                return TokenKind2.COMMENT;
            case 4:
                return TokenKind2.STRING;
            case 5:
                return TokenKind2.LITERAL;
            case 6:
                return TokenKind2.PUNCTUATION;
            case 7:
                return TokenKind2.TYPE;
            case 8:
                return TokenKind2.KEYWORD;
            case 9:
                return TokenKind2.IDENTIFIER;
            case 10:
                // Type 10 maps to WHITESPACE_IMPORTANT, kept apart from the ordinary WHITESPACE of
                // type 11.
                return TokenKind2.WHITESPACE_IMPORTANT;
            case 11:
                return TokenKind2.WHITESPACE;
            default:
                return TokenKind2.INVALID;
        }
    }
}
