/*
 * Maps ParameterLexer token types to highlight kinds, with separate kinds for parameters and
 * variables; LexerTokenizer classifies each token through this switch.
 */
package norterex;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;

final class ParameterTokenizer extends LexerTokenizer {
    public ParameterTokenizer() {}

    @Override protected Lexer createLexer(CharStream is) { return new ParameterLexer(is); }

    @Override protected TokenKind2 classifyToken(int tokenType) {
        // Several lexer types share a kind: 2 and 11 are parameters, 3 and 12 variables, and 4, 10
        // and 13 strings. Anything unlisted is INVALID.
        return switch (tokenType) {
            case 1 -> TokenKind2.COMMENT;
            case 2,
                 11 -> TokenKind2.PARAMETER;
            case 3,
                 12 -> TokenKind2.VARIABLE;
            case 4,
                 10,
                 13 -> TokenKind2.STRING;
            case 5 -> TokenKind2.LITERAL;
            case 6 -> TokenKind2.PUNCTUATION;
            case 7 -> TokenKind2.KEYWORD;
            case 8 -> TokenKind2.IDENTIFIER;
            case 9 -> TokenKind2.WHITESPACE;
            default -> TokenKind2.INVALID;
        };
    }
}
