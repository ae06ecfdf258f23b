/*
 * Action labels for the staged comparison. When isEnabled holds, line, inner-line and hunk actions
 * read as unstage; otherwise they read as stage. A deletion hunk reuses the unstage hunk label
 * when enabled. The left selection label is empty, the right one unstages, and the panel argument
 * is not kept.
 */
package norterex;

class IndexLabels extends ApplyLabels
{
	IndexLabels(ChangesPanel panel)
	{
	}

	@Override
	public String getInnerlineLabel()
	{
		return isEnabled() ? ChangeLabels.unstageInnerLineLabel() : ChangeLabels.stageInnerLineLabel();
	}

	@Override
	public String getLineLabel()
	{
		return isEnabled() ? ChangeLabels.unstageLineLabel() : ChangeLabels.stageLineLabel();
	}

	@Override
	public String getHunkLabel()
	{
		return isEnabled() ? ChangeLabels.unstageHunkLabel() : ChangeLabels.stageHunkLabel();
	}

	@Override
	public String getHunkDeletionLabel()
	{
		return isEnabled() ? ChangeLabels.unstageHunkLabel() : ChangeLabels.stageHunkDeletionLabel();
	}

	@Override
	public String getSelectionLeftLabel()
	{
		return "";
	}

	@Override
	public String getSelectionRightLabel()
	{
		return ChangeLabels.unstageSelectionLabel();
	}
}
