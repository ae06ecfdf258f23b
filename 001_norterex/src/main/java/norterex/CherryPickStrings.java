/*
 * Holds the fixed English texts shown by the cherry-pick action, dialog, toolbar and commit
 * option.
 */
package norterex;

public class CherryPickStrings {

    /**
     * Menu text is the plain label passed through UiStrings.ellipsize; several other getters
     * return the same "Cherry-Pick" text on their own, so changing one does not change the others.
     */
    public static String getMenuLabel() {
        return UiStrings.ellipsize(getLabel());
    }

    public static String getActionLabel() {
        return getLabel();
    }

    public static String getSummary() {
        return "Cherry-pick commits from other branches.";
    }

    public static String getLabel() {
        return "Cherry-Pick";
    }

    public static String getDialogTitle() {
        return "Cherry-Pick";
    }

    public static String getCommitLabel() {
        return "Cherry-Pick & Commit";
    }

    public static String getToolbarLabel() {
        return "Cherry-Pick";
    }

    public static String getSelectionHint() {
        return "Select the individual commits which you want to cherry-pick.";
    }

    public static String getWindowTitle() {
        return "Cherry-Pick";
    }

    public static String getAppendShaText() {
        return "Append source commit ID to commit message";
    }

}
