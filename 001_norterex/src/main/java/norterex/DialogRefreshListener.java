/*
 * Forwards repository events to a WelcomeDialog. Every callback ignores its arguments and calls
 * refreshList, so any path, repository or node change rebuilds the dialog's list of repositories.
 * The dialog registers this listener with its RepositoryLocator and removes it when the list's
 * table is disposed.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class DialogRefreshListener implements RepositoryEventListener
{
	final WelcomeDialog dialog;

	DialogRefreshListener(final WelcomeDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void onPathsChanged(@NotNull final Set paths)
	{
		dialog.refreshList();
	}

	@Override
	public void onRepositoryChanged(@NotNull final RepositoryListEntry repository, final boolean visibilityChanged)
	{
		dialog.refreshList();
	}

	@Override
	public void onRepositoryAdded(@NotNull final NamedNode node)
	{
		dialog.refreshList();
	}

	@Override
	public void onNodeMoved(@NotNull final NamedNode node)
	{
		dialog.refreshList();
	}

	@Override
	public void onUpdated(@NotNull final Set paths, @NotNull final List nodes, @NotNull final Set repositories)
	{
		dialog.refreshList();
	}
}
