/*
 * Command-aware component that keeps a RepositoryListSelection snapshot of its
 * TrackingRepoTreePanel's targets and rebuilds it on refresh before updating through the base
 * class. Repository events reach refresh through an OwnerRefreshListener, which callers attach to
 * a RepositoryLocator with addListener and detach with removeListener. Each invoked action is also
 * recorded in the usage statistics.
 */
package norterex;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StateTrackingView extends CommandAwareComponent
{
	private final TrackingRepoTreePanel manager;

	@NotNull
	private final UsageStats usageTracker;

	private final RepositoryEventListener listener;

	private RepositoryListSelection state = RepositoryListSelection.EMPTY;

	protected StateTrackingView(@Nullable final TrackingRepoTreePanel manager, @NotNull final UsageStats usageTracker)
	{
		this.manager = manager;
		this.usageTracker = usageTracker;

		listener = new OwnerRefreshListener(this);

		if (manager != null)
		{
			// The first refresh goes through the panel's postRunnable instead of running inside
			// the constructor.
			manager.postRunnable(() -> StateTrackingView.this.refresh());
		}
	}

	public void refresh()
	{
		// A disposed panel leaves the previous state in place and skips the update.
		if (manager != null && manager.isDisposed())
		{
			return;
		}

		final Set<RepositoryInfo> repositories = new HashSet<>();
		final Set<RepositoryListEntry> activeRepositories = new HashSet<>();
		final ObjectHolder<RepositoryListEntry> currentRepository = new ObjectHolder<>();

		if (manager != null)
		{
			manager.collectTargets(repositories, activeRepositories, currentRepository);

			state = new RepositoryListSelection(repositories, activeRepositories, manager.getItemKeys(), currentRepository.getValue());
		}
		else
		{
			// Without a panel the state is always EMPTY.
			state = RepositoryListSelection.EMPTY;
		}

		super.update();
	}

	@Override
	protected void onAction(@NotNull final ActionEvent action)
	{
		super.onAction(action);

		usageTracker.recordInvocation("action." + action.getId());
	}

	@NotNull
	public final RepositoryListSelection getState()
	{
		return state;
	}

	public final void addListener(@NotNull final RepositoryLocator locator)
	{
		locator.addListener(listener);
	}

	public final void removeListener(@NotNull final RepositoryLocator locator)
	{
		locator.removeListener(listener);
	}
}
