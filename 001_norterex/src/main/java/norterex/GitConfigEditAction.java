/*
 * Exposes editing a Git config file as a repository action, with factories choosing between
 * editing one repository's config and a forced mode that edits the config found without a
 * repository. isEnabledFor and runFor share one rule: an event without a repository falls back to
 * a single selected entry. runFor passes the chosen repository to enqueueEdit, which hands a
 * GitConfigEditTask to the command context as its status source. Nothing is queued when no Git
 * executable is configured.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GitConfigEditAction extends RepositoryActionBase
{
	private final EditorContext context;
	private final PathRefreshCallback config;
	private final GitExecutableSettings repositoryHolder;

	private final boolean forceAll;

	/**
	 * Builds the normal action, which needs a valid repository, taken either from the event or
	 * from a single selected entry.
	 */
	public static RepositoryActionBase create(EditorContext context, GitExecutableSettings handler, PathRefreshCallback listener, ActionContext2 environment,
			ActionOptions progressPane)
	{
		return new GitConfigEditAction(false, context, handler, listener, environment, progressPane);
	}

	/**
	 * Builds the forced action, which is always enabled and edits with a null repository, so the
	 * task resolves the file without a working copy.
	 */
	public static RepositoryActionBase createForced(EditorContext context, GitExecutableSettings handler, PathRefreshCallback listener, ActionContext2 environment,
			ActionOptions progressPane)
	{
		return new GitConfigEditAction(true, context, handler, listener, environment, progressPane);
	}

	/**
	 * Returns without queuing anything when the settings hold no executable path; otherwise the
	 * new task replaces the command context's status source.
	 */
	public static void enqueueEdit(@Nullable RepositoryInfo repository, CommandContext commandHandler, GitExecutableSettings holder, EditorContext context, PathRefreshCallback config)
	{
		Path gitExecutable = holder.getExecutable();
		if (gitExecutable == null)
			return;

		commandHandler.setStatusSource(new GitConfigEditTask(repository, gitExecutable, context, config));
	}

	private GitConfigEditAction(
			boolean forceAll, EditorContext context, GitExecutableSettings repositoryHolder, PathRefreshCallback config, ActionContext2 environment, ActionOptions progressPane)
	{
		super(environment, progressPane);
		this.context = context;
		this.forceAll = forceAll;
		this.config = config;
		this.repositoryHolder = repositoryHolder;
	}

	@Override
	public boolean isEnabledFor(@NotNull RepositoryActionContext e)
	{
		// The forced action skips every repository check, so it stays enabled even with an empty
		// selection.
		if (forceAll)
			return true;

		if (e.getRepositoryOrNull() != null)
			return true;

		// With no repository in the event, the action is enabled only when a single entry is
		// selected and its repository is valid.
		var submodules = e.getSelection().single();
		if (submodules == null)
			return false;

		return submodules.getRepository().getValidity() == ValidityStatus.VALID;
	}

	@Override
	public void runFor(@NotNull RepositoryActionContext e)
	{
		if (forceAll)
		{
			runEdit(null);
		}
		else
		{
			// resolveWorkingCopy requires a selected entry when the event has no repository,
			// which isEnabledFor has already ensured. Repositories that are not VALID are ignored
			// silently.
			RepositoryInfo workingCopy = resolveWorkingCopy(e);
			if (workingCopy.getValidity() == ValidityStatus.VALID)
				runEdit(workingCopy);
		}
	}

	private void runEdit(@Nullable RepositoryInfo repository)
	{
		enqueueEdit(repository, repositoryModel.getCommandContext(), repositoryHolder, context, config);
	}


	private RepositoryInfo resolveWorkingCopy(@NotNull RepositoryActionContext e)
	{
		RepositoryInfo repo = e.getRepositoryOrNull();
		if (repo == null)
		{
			var submodules = Assertions.requireNotNull(e.getSelection().single());
			repo = submodules.getRepository();
		}
		return repo;
	}
}
