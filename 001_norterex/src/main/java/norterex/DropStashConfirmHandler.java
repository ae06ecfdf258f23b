/*
 * Confirm handler for the drop-stash dialog. Once confirmed, it submits one StashDropTask for the
 * stored stash list under the name "Drop Stash".
 */
package norterex;

import java.util.List;

class DropStashConfirmHandler extends OptionHandler2
{
	final CommandContext context;
	final RepoPaths repoPaths;
	final List stashes;
	
	DropStashConfirmHandler(CommandContext context, RepoPaths repoPaths, List stashes)
	{
		this.context = context;
		this.repoPaths = repoPaths;
		this.stashes = stashes;
	}
	
	@Override
	protected void resetCache()
	{
		context.submit(new StashDropTask(repoPaths, stashes), new OperationName("Drop Stash"));
	}
}
