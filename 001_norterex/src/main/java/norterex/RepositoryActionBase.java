/*
 * Base for repository toolbar actions. Subclasses decide availability, enablement, order and
 * execution for a given RepositoryActionContext. This class keeps the label, tooltip, description,
 * icon and state and pushes them to an attached ToolbarItemView. Static helpers check a repository
 * before an operation; they show an info or error dialog and return false or null when it is
 * empty, has no valid HEAD or has an unreadable configuration. createJob wraps an action and a
 * context into a RepositoryActionTask.
 */
package norterex;

import java.util.Set;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RepositoryActionBase
{
	private static final boolean updateIconText = new UpdateIconTextSetting ().getValueSynchronized ();

	protected final ActionContext2 context;
	protected final ActionOptions options;
	protected final ActionContext2 repositoryModel;
	protected final ActionOptions repositorySettings;

	private String label;
	private String tooltip;
	private String description;
	private Image icon;
	private ActionState state;

	private ToolbarItemView view;

	protected RepositoryActionBase (@NotNull final ActionContext2 context, @NotNull final ActionOptions options)
	{
		// Actions start in the constant state.
		this.state = ActionState.constant;
		this.context = context;
		this.options = options;
		// repositoryModel and repositorySettings refer to the same objects as context and options.
		this.repositoryModel = context;
		this.repositorySettings = options;
	}

	public boolean isAvailableFor (@NotNull final RepositoryActionContext repository)
	{
		return true;
	}

	public abstract boolean isEnabledFor (@NotNull RepositoryActionContext repository);

	public int getOrder (@NotNull final RepositoryActionContext repository)
	{
		return 0;
	}

	public abstract void runFor (@NotNull RepositoryActionContext repository);

	public @NotNull ActionContext2 getRepository ()
	{
		return this.context;
	}

	public @NotNull ActionOptions getSettings ()
	{
		return this.options;
	}

	public void attachView (@NotNull final Action view)
	{
		// Only one view may be attached, and the cast requires the given Action to also implement
		// ToolbarItemView.
		Assertions.assertTrue (this.view == null);
		this.view = (ToolbarItemView) view;
		// Pushes values set before attachment, since earlier setter calls only stored them.
		this.refreshView ();
	}

	protected final void setDescription (@Nullable final String description)
	{
		this.description = description;
		this.refreshView ();
	}

	protected final void setIcon (@Nullable final Image icon)
	{
		this.icon = icon;
		this.refreshView ();
	}

	public void onUpdate (@NotNull final RepositoryActionContext repository)
	{
	}

	private void refreshView ()
	{
		// Before attachView, setters only store their values.
		if (this.view == null)
			return;

		this.view.setLabel (this.label);
		this.view.setToolTip (this.tooltip);
		this.view.setDescription (this.description);
		this.view.setIcon (this.icon);
		this.view.setState (this.state);
	}

	public static boolean allHeadsValid (final Set<RepositoryInfo> repositories, final String title, final ShellScope shellScope)
	{
		// Stops at the first repository without a valid HEAD, so at most one dialog appears; an
		// empty set returns true.
		for (RepositoryInfo repository : repositories)
		{
			if (!checkHeadValid (repository, title, shellScope))
				return false;
		}
		return true;
	}

	public static void showEmptyRepositoryError (final String title, final ShellScope shellScope)
	{
		MessageDialogs.showInfoLater ("sgLocalCommandRepositoryEmpty", title, "The repository is empty.", "It's not possible to perform the requested operation on an empty repository.", false, shellScope);
	}

	public static boolean checkNotEmpty (@Nullable final RepositoryInfo repository, final String title, final ShellScope shellScope)
	{
		// A null repository fails without any dialog, unlike an empty one.
		if (repository == null)
			return false;
		if (!repository.isEmpty ())
			return true;

		showEmptyRepositoryError (title, shellScope);
		return false;
	}

	public static boolean hasBranch (@Nullable final RepositoryInfo repository)
	{
		if (repository == null)
			return false;
		// True only for a VALID repository that is not in the middle of a bisect.
		return repository.getValidity () == ValidityStatus.VALID && repository.getRepoState () != RepositoryState.BISECTING;
	}

	public static boolean checkHeadValid (final RepositoryInfo repository, final String title, final ShellScope shellScope)
	{
		if (repository.getHeadCommit () != null)
			return true;

		MessageDialogs.showInfoLater ("sgLocalCommandHeadNotValid", title, "HEAD does not point to a valid commit.", "It's not possible to perform the requested operation without a valid HEAD.", false, shellScope);
		return false;
	}

	public static boolean checkNotEmptyAndValid (final RepositoryInfo repository, final String title, final ShellScope shellScope)
	{
		// Order matters: a null or empty repository stops before checkHeadValid, which would
		// dereference it, and only one dialog is shown.
		return checkNotEmpty (repository, title, shellScope) && checkHeadValid (repository, title, shellScope);
	}

	public static Action createJob (final RepositoryActionBase action, final RepositoryActionContext repositoryContext, final String label)
	{
		final RepositoryActionTask newAction = new RepositoryActionTask (action, repositoryContext);
		newAction.setText (label);
		// Computes the enabled state from isEnabledFor at once, so the returned action matches the
		// current context.
		newAction.refreshState ();
		return newAction;
	}

	public static @Nullable GitConfig readConfig (@NotNull final RepositoryInfo repository, @NotNull String title, @NotNull final ShellScope shellScope)
	{
		try
		{
			// forPath throws GitException undeclared; this keeps the catch clause valid
			if (false) throw (GitException) null;
			return GitConfig.forPath (repository.getRootPath (), repository.getConfig ());
		}
		catch (GitException e)
		{
			// On failure the error is logged and a dialog names the repository root; callers
			// receive null and must stop.
			CommandOperation.LOG.error (e.getMessage (), e);
			MessageDialogs.showErrorLater ("sgLocalCommandConfigReadFailed", title, "Could not read repository configuration!", "The configuration for the repository '" + FileNames.toDisplayName (repository.getRootPath ()) + "' seems to be corrupt.", false, shellScope);
			return null;
		}
	}
}
