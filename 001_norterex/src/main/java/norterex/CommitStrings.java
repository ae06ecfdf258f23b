/*
 * Fixed English labels for the commit UI. The action name and title return getCommitLabel, so they
 * always match the label, and the button text passes that label through UiStrings.ellipsize.
 */
package norterex;

public final class CommitStrings {
    public static String getCommitLabel() {
        return "Commit";
    }

    public static String getSelectMessageTitle() {
        return "Select Commit Message";
    }

    public static String getSelectLabel() {
        return "Select";
    }

    public static String getAmendLastCommitLabel() {
        return "Amend last commit";
    }

    public static String getCommitButtonText() {
        // Same "Commit" label as the others, passed through UiStrings.ellipsize for use on the
        // button.
        return UiStrings.ellipsize(getCommitLabel());
    }

    public static String getCommitActionName() {
        return getCommitLabel();
    }

    public static String getCommitDescription() {
        return "Commit local changes.";
    }

    public static String getSelectCommitTitle() {
        return "Select a commit";
    }

    public static String getSelectCommitDescription() {
        return "Choose the commit whose message should be used.";
    }

    public static String getCommitTitle() {
        return getCommitLabel();
    }
}
