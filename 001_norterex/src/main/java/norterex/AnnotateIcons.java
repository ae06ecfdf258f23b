package norterex;

/**
 * Texts of the annotate window's panels and row actions.
 */
public class AnnotateIcons {
    /**
     * Each of these returns a display text, not an image.
     */
    public static String documentIcon() {
        return "Document";
    }

    public static String lineHistoryIcon() {
        return "Line History";
    }

    public static String revisionIcon() {
        return "Show Commit";
    }

    public static String fileIcon() {
        return "Show File";
    }
}
