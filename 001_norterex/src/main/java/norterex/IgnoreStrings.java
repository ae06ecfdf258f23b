/*
 * Fixed English UI texts for the ignore and edit-ignore-file actions. The action name is the label
 * passed through UiStrings.ellipsize, and the button text reuses the same label.
 */
package norterex;

public class IgnoreStrings {
    public static String ignoreActionName() {
        return UiStrings.ellipsize(ignoreLabel());
    }

    public static String ignoreTooltip() {
        return "Mark unversioned local files/directories to be ignored.";
    }

    public static String ignoreButtonText() {
        return ignoreLabel();
    }

    public static String ignoreLabel() {
        return "Ignore";
    }

    public static String ignorePatternLabel() {
        return "Ignore as pattern (e.g. '*.obj')";
    }

    public static String ignoreExplicitLabel() {
        return "Ignore explicitly (e.g. 'Makefile')";
    }

    /**
     * The name is inserted as given between quotes, without any escaping.
     */
    public static String ignoreDirectoryQuestion(String name) {
        return "Do you want to ignore directory '" + name + "'?";
    }

    public static String ignoreDirectoryHint() {
        return "The directory name will be added to the ignore file. If the ignore file does not exist, it will be created.";
    }

    public static String ignoreMenuText() {
        return "Ignore";
    }

    public static String editIgnoreFileTitle() {
        return "Edit Ignore File";
    }
}
