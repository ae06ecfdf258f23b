/*
 * Pairs X86AssemblyLexer with a switch, and the two overrides give LexerTokenizer a lexer for the
 * input and a kind for each token type number.
 */
package norterex;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;

/**
 * Maps X86AssemblyLexer token types 1 to 10 to token kinds. Any other type becomes INVALID.
 */
final class X86AssemblyTokenMapper extends LexerTokenizer {
    public X86AssemblyTokenMapper() {
    }

    @Override
    protected Lexer createLexer(CharStream input) {
        return new X86AssemblyLexer(input);
    }

    @Override
    protected TokenKind2 classifyToken(int type) {
        // The numbers must match X86AssemblyLexer's token type constants. If a constant in the
        // lexer changes, its tokens silently get the wrong kind or INVALID.
        switch (type) {
            case 1:
                return TokenKind2.STRING;
            case 2:
                return TokenKind2.LITERAL;
            case 3:
                return TokenKind2.PUNCTUATION;
            case 4:
                return TokenKind2.KEYWORD;
            case 5:
                return TokenKind2.VARIABLE;
            case 6:
                return TokenKind2.TYPE;
            case 7:
                return TokenKind2.PRAGMA_SHEBANG;
            case 8:
                return TokenKind2.IDENTIFIER;
            case 9:
                return TokenKind2.WHITESPACE;
            case 10:
                return TokenKind2.COMMENT;
            default:
                // This also catches ANTLR's EOF type, -1.
                return TokenKind2.INVALID;
        }
    }
}
