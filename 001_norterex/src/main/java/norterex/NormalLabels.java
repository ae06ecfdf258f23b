/*
 * Supplies the action labels for the normal compare view. When isEnabled() is true, the
 * inner-line, line, hunk and hunk-deletion actions get unstage labels; otherwise they get stage
 * labels.
 */
package norterex;

class NormalLabels extends ApplyLabels {

    NormalLabels(CommitChangesCompareView context) {
    }

    @Override
    public String getInnerlineLabel() {
        return isEnabled() ?
                ChangeLabels.unstageInnerLineLabel() :
                ChangeLabels.stageInnerLineLabel();
    }

    @Override
    public String getLineLabel() {
        return isEnabled() ?
                ChangeLabels.unstageLineLabel() :
                ChangeLabels.stageLineLabel();
    }

    @Override
    public String getHunkLabel() {
        return isEnabled() ?
                ChangeLabels.unstageHunkLabel() :
                ChangeLabels.stageHunkLabel();
    }

    @Override
    public String getHunkDeletionLabel() {
        return isEnabled() ?
                ChangeLabels.unstageHunkDeletionLabel() :
                ChangeLabels.stageHunkDeletionLabel();
    }

    /**
     * The selection labels ignore isEnabled(). The left one is empty and the right one always
     * unstages.
     */
    @Override
    public String getSelectionLeftLabel() {
        return "";
    }

    @Override
    public String getSelectionRightLabel() {
        return ChangeLabels.unstageSelectionLabel();
    }
}
