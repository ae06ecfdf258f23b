package norterex;

/**
 * Labels for the working-tree side: unstage when enabled, stage otherwise.
 */
class WorkingTreeCompareLabels extends ApplyLabels {

	WorkingTreeCompareLabels(ChangesCompareView view) {
	}

	@Override
	public String getInnerlineLabel() {
		return isEnabled() ? ApplyLabelTexts.unstageInnerLineLabel() : ApplyLabelTexts.stageInnerLineLabel();
	}

	@Override
	public String getLineLabel() {
		return isEnabled() ? ApplyLabelTexts.unstageLineLabel() : ApplyLabelTexts.stageLineLabel();
	}

	@Override
	public String getHunkLabel() {
		return isEnabled() ? ApplyLabelTexts.unstageHunkLabel() : ApplyLabelTexts.stageHunkLabel();
	}

	@Override
	public String getHunkDeletionLabel() {
		return isEnabled() ? ApplyLabelTexts.unstageHunkLabel() : ApplyLabelTexts.stageHunkDeletionLabel();
	}

	@Override
	public String getSelectionLeftLabel() {
		// This side has no left-selection action, so the label is empty.
		return "";
	}

	@Override
	public String getSelectionRightLabel() {
		return ApplyLabelTexts.unstageSelectionLabel();
	}
}
