/*
 * Base for file actions that take a BranchNode3 selection context.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class SelectionStateAdapter extends BaseFileAction
{

	protected SelectionStateAdapter(@NotNull BranchNode3 context)
	{
		super(context);
	}
}
