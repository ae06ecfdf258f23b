/*
 * Plugs AnnotatedLexer into LexerTokenizer. It turns each numeric token type that lexer produces
 * into a TokenKind2 category, which in turn selects the display style.
 */
package norterex;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;

final class AnnotatedMapper extends LexerTokenizer {
    public AnnotatedMapper() {}

    @Override
    protected Lexer createLexer(CharStream input) { return new AnnotatedLexer(input); }

    @Override
    protected TokenKind2 classifyToken(int type) {
        return switch (type) {
            case 1 -> TokenKind2.COMMENT;
            case 2 -> TokenKind2.ANNOTATION;
            case 3 -> TokenKind2.KEYWORD;
            case 4, 7, 8 -> TokenKind2.STRING;
            case 5 -> TokenKind2.WHITESPACE;
            // Types 6 and 10 and every type not listed above, negative ones included, land on
            // INVALID.
            case 6, 10 -> TokenKind2.INVALID;
            case 9 -> TokenKind2.ESCAPE;
            default -> TokenKind2.INVALID;
        };
    }
}
