/*
 * Action labels for the HEAD-vs-index comparison. When isEnabled() is true, each line, inner-line
 * and hunk label is the revert variant; otherwise it is the stage variant. Hunk deletion reuses
 * the revert hunk label when enabled. The selection labels are fixed: stage on the left, revert on
 * the right.
 */
package norterex;

class HeadCompareLabels extends ApplyLabels {

	HeadCompareLabels(ChangesCompareView view) {
	}

	@Override
	public String getInnerlineLabel() {
		return isEnabled() ? ChangeLabels.revertInnerLineLabel() : ChangeLabels.stageInnerLineLabel();
	}

	@Override
	public String getLineLabel() {
		return isEnabled() ? ChangeLabels.revertLineLabel() : ChangeLabels.stageLineLabel();
	}

	@Override
	public String getHunkLabel() {
		return isEnabled() ? ChangeLabels.revertHunkLabel() : ChangeLabels.stageHunkLabel();
	}

	@Override
	public String getHunkDeletionLabel() {
		return isEnabled() ? ChangeLabels.revertHunkLabel() : ChangeLabels.stageHunkDeletionLabel();
	}

	@Override
	public String getSelectionLeftLabel() {
		return ChangeLabels.stageSelectionLabel();
	}

	@Override
	public String getSelectionRightLabel() {
		return ChangeLabels.revertSelectionLabel();
	}
}
