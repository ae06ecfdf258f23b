/*
 * Fixed English labels for the revert actions. Several return the plain word "Revert", the title
 * adds an ellipsis through UiStrings, and the commit button reads "Revert & Commit".
 */
package norterex;

public class RevertTexts {

    public static String getRevertTitle() {
        // Built from getRevertId, so changing the id also changes the title.
        return UiStrings.ellipsize(getRevertId());
    }

    public static String getRevertLabel() {
        return getRevertId();
    }

    public static String getRevertTooltip() {
        return "Undo the changes of an existing commit by \"reverse\" merging it.";
    }

    public static String getRevertId() {
        return "Revert";
    }

    public static String getRevertButton() {
        return "Revert";
    }

    public static String getRevertCommitButton() {
        return "Revert & Commit";
    }

    public static String getRevertActionName() {
        return "Revert";
    }

    public static String getSelectCommitHint() {
        return "Select the commit(s) whose changes you want to undo.";
    }

}
