/*
 * When a repository set changes, asks the watchdog for a forced, repository-closed GC that may
 * block the UI, but only if no entry is still in use.
 */
package com.miratra.norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

import norterex.RepositoryListEntry;
import norterex.RepositoryEventListener;

class RepositoryClosedListener implements RepositoryEventListener
{
	final MemoryWatchdog watchdog;

	RepositoryClosedListener(final MemoryWatchdog watchdog)
	{
		this.watchdog = watchdog;
	}

	@Override
	public void onPathsChanged(@NotNull final Set paths)
	{
		// Starts as true, so an empty set also triggers the request. Each element must be a
		// RepositoryListEntry, or the cast fails.
		boolean allClosed = true;
		for (final Object path : paths)
		{
			final RepositoryListEntry repository = (RepositoryListEntry)path;
			allClosed &= !repository.isInUse();
		}
		if (allClosed)
		{
			this.watchdog.requestGc(true, "repository-closed", true);
		}
	}
}
