package norterex;

/**
 * Confirm handler of the stash dialog that stashes all local changes of the repository with the
 * entered message and options.
 */
class StashAllAction extends OptionHandler2
{
	final StashSaveDialog dialog;
	final RepoPaths repoPaths;
	final StashOptions stashSettings;
	final CommandContext context;

	StashAllAction(StashSaveDialog dialog, RepoPaths repoPaths, StashOptions stashSettings, CommandContext context)
	{
		this.dialog = dialog;
		this.repoPaths = repoPaths;
		this.stashSettings = stashSettings;
		this.context = context;
	}

	@Override
	protected void resetCache()
	{
		// Keeping the working tree means the stash is applied again right after it was saved.
		StashActions.saveEntriesStash(dialog.getMessage(), dialog.isKeepIndex(), dialog.isKeepWorkingTree(), repoPaths, stashSettings, context);
	}
}
