/*
 * Defines an open set of display styles, each with a name and a byte index assigned in declaration
 * order starting at 0. Each constructor call appends the new kind to registry and bumps nextIndex.
 * The static block then builds the table that fromIndex reads, so every constant must be declared
 * before that block.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class StyleKind {
    /**
     * Declared before the constants so that it already exists when their constructors add to it.
     */
    private static final List registry = new ArrayList<>();
    private static final StyleKind[] byIndex;

    /**
     * A read-only view created while registry is still empty; it still shows every kind added
     * later, in index order.
     */
    public static final List ALL = Collections.unmodifiableList(registry);

    public static final StyleKind COMMENT = new StyleKind("comment");
    public static final StyleKind KEYWORD = new StyleKind("keyword");
    public static final StyleKind STRING = new StyleKind("string");
    public static final StyleKind IDENTIFIER = new StyleKind("identifier");
    public static final StyleKind LITERAL = new StyleKind("literal");
    public static final StyleKind PUNCTUATION = new StyleKind("punctuation");
    public static final StyleKind INVALID = new StyleKind("invalid");
    public static final StyleKind TYPE = new StyleKind("type");
    public static final StyleKind ANNOTATION = new StyleKind("annotation");
    public static final StyleKind ESCAPE = new StyleKind("escape");
    public static final StyleKind INTERPOLATION = new StyleKind("interpolation");
    public static final StyleKind PRAGMA = new StyleKind("pragma");
    public static final StyleKind PARAMETER = new StyleKind("parameter");
    public static final StyleKind VARIABLE = new StyleKind("variable");
    public static final StyleKind TAG = new StyleKind("tag");
    public static final StyleKind ATTRIB_NAME = new StyleKind("attrib-name");
    public static final StyleKind ATTRIB_VALUE = new StyleKind("attrib-value");
    public static final StyleKind PLAIN_TEXT = new StyleKind("plain-text");
    public static final StyleKind TITLE = new StyleKind("title");
    public static final StyleKind STYLED = new StyleKind("styled");
    public static final StyleKind CODE = new StyleKind("code");
    public static final StyleKind LIST = new StyleKind("list");
    public static final StyleKind LINK = new StyleKind("link");
    public static final StyleKind SPECIAL = new StyleKind("special");

    /**
     * Has no initializer, so its textual position after the constants does not reset the count the
     * constructors built up. With 24 kinds it ends at 24.
     */
    private static byte nextIndex;

    static {
        byIndex = new StyleKind[nextIndex + 1];
        for (var kind : (List<StyleKind>) registry) byIndex[kind.index] = kind;
    }

    static StyleKind fromIndex(byte index) { return byIndex[index]; }

    private final byte index;
    private final String name;

    private StyleKind(String name) {
        // The index is a byte, so values stay non-negative only while there are fewer than 128
        // kinds.
        index = nextIndex++;
        this.name = name;
        registry.add(this);
    }

    @Override
    public String toString() { return name; }

    byte getIndex() { return index; }

    @NotNull
    public String getName() { return name; }
}
