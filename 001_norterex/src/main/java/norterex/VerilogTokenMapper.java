/*
 * Classifies Verilog tokens: createLexer builds VerilogLexer over the input, and classifyToken
 * maps each type number to a TokenKind2. Only this mapper uses SPECIAL and ANNOTATION.
 */
package norterex;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;

final class VerilogTokenMapper extends LexerTokenizer {
    public VerilogTokenMapper() {
    }

    @Override
    protected Lexer createLexer(CharStream input) {
        return new VerilogLexer(input);
    }

    @Override
    protected TokenKind2 classifyToken(int type) {
        // The numbers must match VerilogLexer's token type constants.
        switch (type) {
            case 1:
                return TokenKind2.STRING;
            case 2:
                return TokenKind2.LITERAL;
            case 3:
                return TokenKind2.SPECIAL;
            case 4:
            // Type 4 shares the default branch, so it becomes INVALID like any unlisted type.
            default:
                return TokenKind2.INVALID;
            case 5:
                return TokenKind2.KEYWORD;
            case 6:
                return TokenKind2.PUNCTUATION;
            case 7:
                return TokenKind2.IDENTIFIER;
            case 8:
                return TokenKind2.CODE;
            case 9:
                return TokenKind2.ANNOTATION;
            case 10:
                return TokenKind2.WHITESPACE;
            case 11:
            // Types 11 and 12 both count as comments.
            case 12:
                return TokenKind2.COMMENT;
        }
    }
}
