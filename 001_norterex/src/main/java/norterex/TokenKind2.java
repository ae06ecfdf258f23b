/*
 * Lists the token categories that the lexer mappers return and binds each one to the StyleKind
 * used to draw it. Several categories share one style: the three comment kinds all use COMMENT,
 * and the three string kinds all use STRING.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Token categories, each pointing to the style used to display it.
 */
public enum TokenKind2 {
    COMMENT_START_END(StyleKind.COMMENT),
    COMMENT_CONTENT(StyleKind.COMMENT),
    COMMENT(StyleKind.COMMENT),
    KEYWORD(StyleKind.KEYWORD),
    STRING_START_END(StyleKind.STRING),
    STRING_CONTENT(StyleKind.STRING),
    STRING(StyleKind.STRING),
    IDENTIFIER(StyleKind.IDENTIFIER),
    LITERAL(StyleKind.LITERAL),
    PUNCTUATION(StyleKind.PUNCTUATION),
    INVALID(StyleKind.INVALID),
    TYPE(StyleKind.TYPE),
    ANNOTATION(StyleKind.ANNOTATION),
    ESCAPE(StyleKind.ESCAPE),
    STRING_INTERPOLATION(StyleKind.INTERPOLATION),
    PRAGMA_SHEBANG(StyleKind.PRAGMA),
    PARAMETER(StyleKind.PARAMETER),
    VARIABLE(StyleKind.VARIABLE),
    TAG(StyleKind.TAG),
    ATTRIB_NAME(StyleKind.ATTRIB_NAME),
    ATTRIB_VALUE(StyleKind.ATTRIB_VALUE),
    PLAIN_TEXT(StyleKind.PLAIN_TEXT),
    TITLE(StyleKind.TITLE),
    STYLED(StyleKind.STYLED),
    CODE(StyleKind.CODE),
    LIST(StyleKind.LIST),
    LINK(StyleKind.LINK),
    SPECIAL(StyleKind.SPECIAL),
    /**
     * Both whitespace categories render as PLAIN_TEXT. StyleSpanCollector also uses PLAIN_TEXT,
     * through WHITESPACE, for characters that no span covers.
     */
    WHITESPACE_IMPORTANT(StyleKind.PLAIN_TEXT),
    WHITESPACE(StyleKind.PLAIN_TEXT);

    public final StyleKind styleKind;

    TokenKind2(@NotNull StyleKind styleKind) { this.styleKind = styleKind; }
}
