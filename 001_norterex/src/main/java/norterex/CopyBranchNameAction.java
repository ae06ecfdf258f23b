/*
 * Branch copy variant whose text is the key that TaskContext.getPathKey builds from the wrapped
 * selected path.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class CopyBranchNameAction extends BranchCopyAction
{
	CopyBranchNameAction(RevisionViewModel source, ActionOptions sink)
	{
		super(source, sink);
	}
	
	@Override
	@NotNull
	protected String formatBranch(@NotNull TaskContext branch)
	{
		// Uses TaskContext.getPathKey, the absolute path.
		return TaskContext.getPathKey(branch);
	}
}
