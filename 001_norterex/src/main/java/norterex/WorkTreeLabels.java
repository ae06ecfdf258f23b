/*
 * Action labels for the working-tree comparison. When isEnabled holds, line, inner-line and hunk
 * actions read as revert; otherwise they read as stage, with the deletion hunk reusing the revert
 * hunk label when enabled. Left selection stages, right selection reverts, and the panel argument
 * is not kept.
 */
package norterex;

class WorkTreeLabels extends ApplyLabels
{
	WorkTreeLabels(ChangesPanel panel)
	{
	}

	@Override
	public String getInnerlineLabel()
	{
		return isEnabled() ? ChangeLabels.revertInnerLineLabel() : ChangeLabels.stageInnerLineLabel();
	}

	@Override
	public String getLineLabel()
	{
		return isEnabled() ? ChangeLabels.revertLineLabel() : ChangeLabels.stageLineLabel();
	}

	@Override
	public String getHunkLabel()
	{
		return isEnabled() ? ChangeLabels.revertHunkLabel() : ChangeLabels.stageHunkLabel();
	}

	@Override
	public String getHunkDeletionLabel()
	{
		return isEnabled() ? ChangeLabels.revertHunkLabel() : ChangeLabels.stageHunkDeletionLabel();
	}

	@Override
	public String getSelectionLeftLabel()
	{
		return ChangeLabels.stageSelectionLabel();
	}

	@Override
	public String getSelectionRightLabel()
	{
		return ChangeLabels.revertSelectionLabel();
	}
}
