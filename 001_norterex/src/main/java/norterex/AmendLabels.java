/*
 * Supplies the action labels for the amend compare view. When isEnabled() is true, the inner-line,
 * line, hunk and hunk-deletion actions get revert labels; otherwise they get stage labels.
 */
package norterex;

class AmendLabels extends ApplyLabels {

    AmendLabels(CommitChangesCompareView context) {
    }

    @Override
    public String getInnerlineLabel() {
        return isEnabled() ?
                ChangeLabels.revertInnerLineLabel() :
                ChangeLabels.stageInnerLineLabel();
    }

    @Override
    public String getLineLabel() {
        return isEnabled() ?
                ChangeLabels.revertLineLabel() :
                ChangeLabels.stageLineLabel();
    }

    @Override
    public String getHunkLabel() {
        return isEnabled() ?
                ChangeLabels.revertHunkLabel() :
                ChangeLabels.stageHunkLabel();
    }

    @Override
    public String getHunkDeletionLabel() {
        return isEnabled() ?
                ChangeLabels.revertHunkDeletionLabel() :
                ChangeLabels.stageHunkDeletionLabel();
    }

    /**
     * Unlike the four labels above, the selection labels ignore isEnabled(): the left one always
     * stages and the right one always reverts.
     */
    @Override
    public String getSelectionLeftLabel() {
        return ChangeLabels.stageSelectionLabel();
    }

    @Override
    public String getSelectionRightLabel() {
        return ChangeLabels.revertSelectionLabel();
    }
}
