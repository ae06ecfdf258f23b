/*
 * Maps CppLexer token types to highlight kinds, including a separate kind for the shebang line and
 * one for types; LexerTokenizer feeds each token through this switch.
 */
package norterex;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;

final class CppTokenizer extends LexerTokenizer {
    public CppTokenizer() {}

    @Override protected Lexer createLexer(CharStream is) { return new CppLexer(is); }

    /**
     * Type 1 is the shebang line itself; the other numbers follow CppLexer and must change
     * with it.
     */
    @Override protected TokenKind2 classifyToken(int tokenType) {
        return switch (tokenType) {
            case 1 -> TokenKind2.PRAGMA_SHEBANG;
            // Six lexer types all count as STRING, so the different string forms the lexer
            // separates share one kind.
            case 2,
                 3,
                 4,
                 13,
                 14,
                 17 -> TokenKind2.STRING;
            case 5 -> TokenKind2.LITERAL;
            case 6 -> TokenKind2.PUNCTUATION;
            case 7 -> TokenKind2.TYPE;
            case 8 -> TokenKind2.KEYWORD;
            case 9 -> TokenKind2.IDENTIFIER;
            case 10 -> TokenKind2.WHITESPACE;
            case 11,
                 12 -> TokenKind2.COMMENT;
            // Types 15 and 18 are escapes and 16 and 19 invalid, so each pair presumably sits
            // inside the string types above.
            case 15,
                 18 -> TokenKind2.ESCAPE;
            case 16,
                 19 -> TokenKind2.INVALID;

            // Numbers outside 1 to 19 still reach the sink, as INVALID.
            default -> TokenKind2.INVALID;
        };
    }
}
