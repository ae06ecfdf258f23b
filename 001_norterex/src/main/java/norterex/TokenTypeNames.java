/*
 * Supplies display names for style kinds and fixed texts for the file-pattern settings page. The
 * names live in an unmodifiable map built once in the static initializer. getTokenName throws
 * IllegalArgumentException for a null kind and IllegalStateException for a kind that has no name.
 */
package norterex;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public final class TokenTypeNames {
    /**
     * Read-only after class initialization; a kind without an entry here makes getTokenName fail
     * for that kind.
     */
    private static final Map tokenNames;

    static {
        Map map = new HashMap();

        map.put(StyleKind.COMMENT, "Comment");
        map.put(StyleKind.KEYWORD, "Keyword");
        map.put(StyleKind.STRING, "String/Char");
        map.put(StyleKind.IDENTIFIER, "Identifier");
        map.put(StyleKind.LITERAL, "Literal");
        map.put(StyleKind.PUNCTUATION, "Punctuation");
        map.put(StyleKind.INVALID, "Invalid");
        map.put(StyleKind.TYPE, "Type");
        map.put(StyleKind.ANNOTATION, "Annotation");
        map.put(StyleKind.ESCAPE, "String/Char Escape");
        map.put(StyleKind.INTERPOLATION, "String Interpolation");
        map.put(StyleKind.PRAGMA, "Pragma, Preprocessor");
        map.put(StyleKind.PARAMETER, "Parameter");
        map.put(StyleKind.VARIABLE, "Variable, Register");
        map.put(StyleKind.TAG, "Tag");
        map.put(StyleKind.ATTRIB_NAME, "Attribute/Property Name");
        map.put(StyleKind.ATTRIB_VALUE, "Attribute/Value Value");
        map.put(StyleKind.PLAIN_TEXT, "Plain Text");
        map.put(StyleKind.TITLE, "Title, Section header");
        map.put(StyleKind.STYLED, "Styled Text");
        map.put(StyleKind.CODE, "Code, Block");
        map.put(StyleKind.LIST, "List");
        map.put(StyleKind.LINK, "Link");
        map.put(StyleKind.SPECIAL, "Special");

        tokenNames = Collections.unmodifiableMap(map);
    }

    /**
     * Returns the label shown for a kind, e.g. "String/Char" for STRING.
     */
    @NotNull
    public static String getTokenName(@NotNull StyleKind kind) {
        if (kind == null) {
            nullCheckFailed(0);
        }
        String s = (String) tokenNames.get(kind);
        if (s == null) {
            nullCheckFailed(1);
        }
        return s;
    }

    public static String getTitle() {
        return "File Pattern";
    }

    public static String getDescription() {
        return "File patterns are used to determine file language, which is used for syntax coloring.";
    }

    public static String getHelpText() {
        // The wildcards and the example are joined with non-breaking spaces, so each one stays
        // whole when the help text wraps.
        return "Valid wildcards are ?\u00a0(one arbitrary character) and *\u00a0(any number of arbitrary characters). Separate multiple patterns by comma. Example:\u00a0*.txt,\u00a0*.html";
    }

    /**
     * Code 1 is the return check and throws IllegalStateException; any other code reports argument
     * 0 as null with IllegalArgumentException.
     */
    private static void nullCheckFailed(int n) {
        String template;
        switch (n) {
            case 1:
                template = "@NotNull method must not return null";
                break;
            default:
                template = "Argument %s for @NotNull parameter must not be null";
                break;
        }
        int argCount;
        switch (n) {
            case 1:
                argCount = 0;
                break;
            default:
                argCount = 1;
                break;
        }
        Object[] args = new Object[argCount];
        switch (n) {
            case 1:
                break;
            default:
                args[0] = "0";
                break;
        }
        String message = String.format(template, args);
        RuntimeException exception;
        switch (n) {
            case 1:
                exception = new IllegalStateException(message);
                break;
            default:
                exception = new IllegalArgumentException(message);
                break;
        }
        throw exception;
    }
}
