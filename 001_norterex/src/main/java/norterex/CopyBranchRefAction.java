/*
 * Branch copy variant that copies the context's getRefNameText and keeps the base check for one
 * selected entry.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class CopyBranchRefAction extends BranchCopyAction
{
	CopyBranchRefAction(RevisionViewModel source, ActionOptions sink)
	{
		super(source, sink);
	}
	
	@Override
	@NotNull
	protected String formatBranch(@NotNull TaskContext branch)
	{
		// Copies the file name.
		return branch.getRefNameText();
	}
}
