/*
 * Supplies DocumentLexer to LexerTokenizer and converts each numeric token type it yields into the
 * TokenKind2 category that picks its display style.
 */
package norterex;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;

final class DocumentMapper extends LexerTokenizer {
    public DocumentMapper() {}

    @Override
    protected Lexer createLexer(CharStream input) { return new DocumentLexer(input); }

    @Override
    protected TokenKind2 classifyToken(int type) {
        return switch (type) {
            // Types absent from every case, among them 8, 12, 17, 23, 26 and 27, are reported as
            // INVALID. Several types share each category, for example six different types all map
            // to TAG.
            case 1, 4, 11, 15, 16, 28 -> TokenKind2.TAG;
            case 2, 36, 37 -> TokenKind2.COMMENT;
            case 3, 30 -> TokenKind2.CODE;
            case 5, 29 -> TokenKind2.PLAIN_TEXT;
            case 6, 9, 13, 20, 25, 38 -> TokenKind2.WHITESPACE;
            case 7 -> TokenKind2.ESCAPE;
            case 10, 14, 19 -> TokenKind2.ATTRIB_NAME;
            case 18, 21, 39 -> TokenKind2.PUNCTUATION;
            case 22, 24 -> TokenKind2.ATTRIB_VALUE;
            case 31 -> TokenKind2.STRING;
            case 32 -> TokenKind2.LITERAL;
            case 33 -> TokenKind2.TYPE;
            case 34 -> TokenKind2.KEYWORD;
            case 35 -> TokenKind2.IDENTIFIER;
            default -> TokenKind2.INVALID;
        };
    }
}
