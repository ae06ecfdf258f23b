/*
 * Forwards repository events to a StateTrackingView by calling its refresh and ignoring the event
 * arguments, so the view rebuilds its selection state. The view creates one instance and attaches
 * or detaches it through addListener and removeListener.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class OwnerRefreshListener implements RepositoryEventListener
{
	final StateTrackingView owner;

	OwnerRefreshListener(final StateTrackingView owner)
	{
		this.owner = owner;
	}

	@Override
	public void onPathsChanged(@NotNull final Set paths)
	{
		owner.refresh();
	}

	@Override
	public void onRepositoryChanged(@NotNull final RepositoryListEntry repository, final boolean visibilityChanged)
	{
		owner.refresh();
	}

	@Override
	public void onNodeMoved(@NotNull final NamedNode node)
	{
		owner.refresh();
	}

	@Override
	public void onUpdated(@NotNull final Set paths, @NotNull final List nodes, @NotNull final Set repositories)
	{
		owner.refresh();
	}
}
