package norterex;

/**
 * Labels for the HEAD side: revert when enabled, stage otherwise.
 */
class HeadCompareLabels extends ApplyLabels {

	HeadCompareLabels(ChangesCompareView view) {
	}

	@Override
	public String getInnerlineLabel() {
		return isEnabled() ? ApplyLabelTexts.revertInnerLineLabel() : ApplyLabelTexts.stageInnerLineLabel();
	}

	@Override
	public String getLineLabel() {
		return isEnabled() ? ApplyLabelTexts.revertLineLabel() : ApplyLabelTexts.stageLineLabel();
	}

	@Override
	public String getHunkLabel() {
		return isEnabled() ? ApplyLabelTexts.revertHunkLabel() : ApplyLabelTexts.stageHunkLabel();
	}

	@Override
	public String getHunkDeletionLabel() {
		return isEnabled() ? ApplyLabelTexts.revertHunkLabel() : ApplyLabelTexts.stageHunkDeletionLabel();
	}

	@Override
	public String getSelectionLeftLabel() {
		// The left selection always stages and the right always reverts, whatever the enabled
		// state.
		return ApplyLabelTexts.stageSelectionLabel();
	}

	@Override
	public String getSelectionRightLabel() {
		return ApplyLabelTexts.revertSelectionLabel();
	}
}
