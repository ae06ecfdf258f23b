/*
 * Supplies TaggedBlockLexer to LexerTokenizer and maps its numeric token types onto TokenKind2
 * categories, including the split start/end and content kinds for comments and strings.
 */
package norterex;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;

final class TaggedBlockMapper extends LexerTokenizer {
    public TaggedBlockMapper() {}

    @Override
    protected Lexer createLexer(CharStream input) { return new TaggedBlockLexer(input); }

    @Override
    protected TokenKind2 classifyToken(int type) {
        return switch (type) {
            case 1, 6 -> TokenKind2.TAG;
            case 2 -> TokenKind2.COMMENT_START_END;
            // Type 3 is marked INVALID on purpose, the same result that unlisted types get from
            // the default branch; all types from 1 to 18 have a case.
            case 3 -> TokenKind2.INVALID;
            case 4 -> TokenKind2.WHITESPACE;
            case 5 -> TokenKind2.COMMENT_CONTENT;
            case 7, 8, 15, 16 -> TokenKind2.STRING_START_END;
            case 9, 14, 18 -> TokenKind2.ESCAPE;
            case 10, 17 -> TokenKind2.STRING_CONTENT;
            case 11 -> TokenKind2.ATTRIB_NAME;
            case 12 -> TokenKind2.PUNCTUATION;
            case 13 -> TokenKind2.ATTRIB_VALUE;
            default -> TokenKind2.INVALID;
        };
    }
}
