/*
 * Action labels for the working-tree-vs-index comparison. When isEnabled() is true, the line,
 * inner-line and hunk labels are the unstage variants; otherwise they are the stage ones. Hunk
 * deletion reuses the unstage hunk label when enabled. The right selection label is always the
 * unstage one.
 */
package norterex;

class WorkingTreeCompareLabels extends ApplyLabels {

	WorkingTreeCompareLabels(ChangesCompareView view) {
	}

	@Override
	public String getInnerlineLabel() {
		return isEnabled() ? ChangeLabels.unstageInnerLineLabel() : ChangeLabels.stageInnerLineLabel();
	}

	@Override
	public String getLineLabel() {
		return isEnabled() ? ChangeLabels.unstageLineLabel() : ChangeLabels.stageLineLabel();
	}

	@Override
	public String getHunkLabel() {
		return isEnabled() ? ChangeLabels.unstageHunkLabel() : ChangeLabels.stageHunkLabel();
	}

	@Override
	public String getHunkDeletionLabel() {
		return isEnabled() ? ChangeLabels.unstageHunkLabel() : ChangeLabels.stageHunkDeletionLabel();
	}

	@Override
	public String getSelectionLeftLabel() {
		return "";
	}

	@Override
	public String getSelectionRightLabel() {
		return ChangeLabels.unstageSelectionLabel();
	}
}
