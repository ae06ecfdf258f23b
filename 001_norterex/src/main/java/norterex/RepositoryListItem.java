/*
 * Turns an ExternalTool into a menu entry that is offered only when the tool applies to the
 * current repository selection. loadModel does the shared work: it copies the selected entry,
 * reference, entries, root path and origin URL into an ExternalToolRunner and asks whether the
 * tool is applicable. createRow does this once to build a ToolActionMenuItem, while instances redo
 * it in isEnabled and later run the same runner in perform.
 */
package norterex;

import java.nio.file.Path;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RepositoryListItem extends ContextActionItem
{
	private final ExternalToolRunner model;
	private final ActionContext3 settings;
	private final ContentMerger tracker;

	/**
	 * Takes the first remote, then lets any remote named origin replace it: remotes [upstream,
	 * fork] give upstream, and [upstream, origin] give origin. The push URL wins over the fetch
	 * URL, and input that is not a RepositoryInfo, or has no remotes, gives null.
	 */
	@Nullable
	public static String findOriginUrl(@Nullable final RepoPaths repoPaths)
	{
		if (repoPaths instanceof RepositoryInfo)
		{
			// prefer a remote called "origin", otherwise take the first remote
			Remote selected = null;
			for (final Remote remote : ((RepositoryInfo) repoPaths).getGitRepo().getRemotes())
			{
				if (selected != null && !"origin".equals(remote.getRemoteName()))
				{
					continue;
				}

				selected = remote;
			}

			if (selected != null)
			{
				ResourceUri remoteUrl = selected.getPushUrl();
				if (remoteUrl == null)
				{
					remoteUrl = selected.getFetchUrl();
				}

				return remoteUrl != null ? remoteUrl.toEncodedString(true) : null;
			}
		}

		return null;
	}

	/**
	 * Creates a menu item for an external tool.
	 *
	 * @return the menu item if the external tool is applicable to the selection,
	 * otherwise null
	 */
	@Nullable
	public static ToolActionMenuItem createRow(@NotNull final ExternalTool tool, @NotNull final RepositoryActionContext block, @NotNull final ContentMerger writer, @NotNull final CommandContext context, @NotNull final ShellScope scope)
	{
		final ExternalToolRunner model = new ExternalToolRunner(tool);
		if (!loadModel(model, block))
		{
			return null;
		}

		// The two leading spaces indent the tool name in the label.
		return new ToolActionMenuItem("  " + tool.getName(), model, writer, context, scope);
	}

	public RepositoryListItem(final ExternalTool tool, final ActionContext3 settings, final ContentMerger tracker, final BranchNode3 block)
	{
		super(block);

		this.model = new ExternalToolRunner(tool);
		this.settings = settings;
		this.tracker = tracker;

		setState(ActionState.off);
		setLabel(tool.getName());
	}

	@Override
	protected boolean isEnabled(@NotNull final CommandAwareComponent model)
	{
		final BranchNode3 block = (BranchNode3) model;
		// Each check overwrites the selection held in this.model, so perform runs the tool against
		// whatever the latest isEnabled call loaded.
		return loadModel(this.model, block);
	}

	@Override
	protected void perform(@NotNull final Object model)
	{
		final BranchNode3 block = (BranchNode3) model;
		this.model.run(tracker, settings.getCommandContext(), settings.getShellScope());
	}

	private static boolean loadModel(@NotNull final ExternalToolRunner model, @NotNull final RepositoryActionContext block)
	{
		final ObjectSelection selection = block.getSelection();
		final EntryCollection filter = block.getEntries();
		final RepositoryListSelection refs = block.getState();

		RepositoryInfo repository = block.getRepositoryOrNull();
		if (repository == null)
		{
			final Set<RepositoryInfo> repositories = block.getRepositories();
			// Without a current repository, the code falls back to the set only when it holds
			// exactly one repository; two or more give null.
			repository = repositories.size() == 1 ? repositories.iterator().next() : null;
		}

		final NamedEntry entry = selection.single();
		final RepositoryListEntry ref = refs.getFirstRef();
		final Path path = repository != null ? repository.getRootPath() : null;
		final String originUrl = findOriginUrl(repository);
		final DefaultToolTargetConverter converter = new DefaultToolTargetConverter();

		// The reference is passed when it is active or when a repository is known. For example, no
		// repository and an inactive ref give null.
		model.setSelection(entry, ref != null && refs.isActive(ref) || repository != null ? ref : null, filter.getEntries(), null, null, path, originUrl, converter);

		return model.isApplicable();
	}
}
