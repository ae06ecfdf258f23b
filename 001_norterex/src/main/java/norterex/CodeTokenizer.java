/*
 * Maps GrammarFileLexer token types to highlight kinds for LexerTokenizer, grouping many lexer
 * types under a few kinds, including CODE and ESCAPE.
 */
package norterex;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;

final class CodeTokenizer extends LexerTokenizer {
    public CodeTokenizer() {}

    @Override protected Lexer createLexer(CharStream is) { return new GrammarFileLexer(is); }

    // token type numbers of the generated lexer
    @Override protected TokenKind2 classifyToken(int token) {
        // Each group ends in a return, so no case falls through into another kind. Six types give
        // STRING, eight give CODE, three give COMMENT, and two each give WHITESPACE, ESCAPE and
        // INVALID.
        switch (token) {
            case 1:
            case 2:
            case 10:
            case 11:
            case 14:
            case 15: return TokenKind2.STRING;
            case 3:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 25:
            case 26: return TokenKind2.CODE;
            case 4: return TokenKind2.PUNCTUATION;
            case 5: return TokenKind2.KEYWORD;
            case 6: return TokenKind2.IDENTIFIER;
            case 7:
            case 23: return TokenKind2.WHITESPACE;
            case 8:
            case 9:
            case 24: return TokenKind2.COMMENT;
            case 12:
            case 16: return TokenKind2.ESCAPE;
            case 13:
            case 17: return TokenKind2.INVALID;
            // An unlisted number is still emitted, as INVALID.
            default: return TokenKind2.INVALID;
        }
    }
}
