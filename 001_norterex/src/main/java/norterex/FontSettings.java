package norterex;

/**
 * Editing behaviour of a text editor: caret movement, smart enter and tab handling.
 */
public interface FontSettings {
    boolean isSmartHome();

    boolean isHomeEndToLineNotDocument();

    boolean isCursorLeftRightLimited();

    /**
     * The three smart-enter options are separate flags, each read on its own.
     */
    boolean isSmartEnterAutoIndent();

    boolean isSmartEnterDeleteWhitespace();

    boolean isSmartEnterIgnoreEmptyLines();

    boolean isTabToSpaces();

    int getTabSize();
}
