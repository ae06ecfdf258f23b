/*
 * Menu action for fetching one remote, labelled with the remote name, which hands the stored
 * repository paths, remote, context and scope to RemoteFetchAction.fetch when run.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Fetches a single remote as a background task.
 */
class FetchTask extends Action
{
	@NotNull
	private final RepoPaths treeData;
	@NotNull
	private final Remote remote;
	@NotNull
	private final ActionContext context;
	@NotNull
	private final ShellScope conflictHandler;

	public FetchTask(@NotNull RepoPaths treeData, @NotNull Remote remote, boolean current, @NotNull ActionContext context, @NotNull ShellScope conflictHandler)
	{
		this.treeData = treeData;
		this.remote = remote;
		this.context = context;
		this.conflictHandler = conflictHandler;
		// For remote origin with current set, the label is Fetch 'origin' (current) with a
		// trailing space.
		setText("Fetch '" + remote.getRemoteName() + "'" + (current ? " (current) " : ""));
	}

	@Override
	protected void execute()
	{
		RemoteFetchAction.fetch(treeData, remote, context, conflictHandler);
	}
}
