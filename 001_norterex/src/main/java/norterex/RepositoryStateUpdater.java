/*
 * Pushes repository state into a MutableRegistry: local dirty state and branch, ahead and behind
 * counts, and whether the upstream has a remote commit not yet contained locally. The static
 * update methods query Git through RepositoryClient environments borrowed from a
 * ClientEnvironmentCache, releasing each in a finally block. updateState runs them in the order
 * local, details, remote. As a StateListener, an instance reports only on state resets, rebuilding
 * registry entries from the model's nodes and cached snapshots; ordinary state changes are
 * ignored.
 */
package norterex;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Refreshes cached state for repositories tracked in the model.
 */
public final class RepositoryStateUpdater implements StateListener
{
	private static final norterex.Logger2 LOG = norterex.Log.getLogger("norterex.repository.details");

	private final MutableRegistry callback;

	/**
	 * If evaluate throws, the environment is still released before the exception propagates, and
	 * details are reported only on success.
	 */
	public static void updateDetails(Path path, ClientEnvironmentCache resolver, MutableRegistry cache, Flag monitor) throws GitException
	{
		RepositoryClient env = resolver.getEnvironment(new FilePath(path));
		TrackingStatus state;
		try
		{
			state = TrackingStatus.evaluate(env, monitor);
		}
		finally
		{
			resolver.releaseEnvironment(env);
		}
		reportDetails(path, state, cache);
	}

	public static void updateLocalState(Path path, Ready handler, RepositoryClient env, MutableRegistry cache, Flag monitor) throws GitException
	{
		reportLocalChanges(path, handler, env, cache, monitor);
		// The path is added to the registry only after its entry has been set.
		cache.addPath(path);
	}

	public static void updateRemoteState(Path path, @NotNull ClientEnvironmentCache resolver, ClientContext env, MutableRegistry cache, Flag monitor) throws GitException
	{
		// The expanded flag becomes true only when hasMatchingRemoteCommit finds a remote commit
		// that the local upstream does not yet contain.
		cache.setExpanded(path, hasMatchingRemoteCommit(path, resolver, env, monitor));
	}

	public static void notifyChanged(Path path, MutableRegistry cache)
	{
		// Clears the expanded flag without contacting Git.
		cache.setExpanded(path, false);
	}

	/**
	 * All three steps pass Flag.NONE as the monitor; the reporter text changes before the local
	 * step and again before the remote step.
	 */
	public static void updateState(@NotNull Path path, @NotNull Ready handler, @NotNull RepositoryClient factory, @NotNull MutableRegistry cache, @NotNull TextSink reporter) throws GitException
	{
		reporter.setText(UiStrings.ellipsize("Updating local state"));
		updateLocalState(path, handler, factory, cache, Flag.NONE);
		ClientEnvironmentCache resolver = ClientEnvironmentCache.fromEnvironment(factory);
		updateDetails(path, resolver, cache, Flag.NONE);
		reporter.setText(UiStrings.ellipsize("Updating remote state"));
		updateRemoteState(path, resolver, factory.getEnvironment(), cache, Flag.NONE);
	}

	public static void reportNodeStatus(RefreshTarget node, MutableRegistry cache)
	{
		final RepositoryInfo repository = node.getRepository();
		final ValidityStatus validityStatus = repository.getValidity();
		// Dirty when the validity is known but neither VALID nor BARE, when the node is not
		// TRACKED, or when either dir reachability is not NONE; a VALID, TRACKED node with both
		// reachabilities NONE is clean.
		boolean dirty = ((validityStatus != null)
				&& (validityStatus != ValidityStatus.VALID)
				&& (validityStatus != ValidityStatus.BARE))
				|| (node.getKey2() != FileStatus.TRACKED)
				|| (node.getWorkTreeDir() != Reachability.NONE)
				|| (node.getGitDir() != Reachability.NONE);

		final CommitRef3 currentBranch = repository.getHead();
		// A null head yields an empty branch name.
		cache.setEntry(repository.getRootPath(), dirty, currentBranch != null ? currentBranch.getShortName() : "", validityStatus == ValidityStatus.BARE);
	}

	public static void reportDetails(@NotNull Path path, @Nullable TrackingStatus state, @NotNull MutableRegistry cache)
	{
		// A null state reports 0 ahead, 0 behind and no local branch name.
		cache.setStatus(path, state != null ? state.getAhead() : 0, state != null ? state.getBehind() : 0, state != null && state.getLocal() != null ? state.getLocal().getShortName() : null);
	}

	public RepositoryStateUpdater(MutableRegistry callback)
	{
		this.callback = callback;
	}

	@Override
	public void onStateChanged(@NotNull WorkTreeModel model, boolean isExternal)
	{
	}

	@Override
	public void onStateReset(@NotNull final WorkTreeModel model, final boolean isExternal)
	{
		// Iterates over a copy of the key set, so reporting does not walk the model's own
		// collection.
		for (ScopedRepo repoKey : new HashSet<>(model.getRepositoryKeys()))
		{
			final RootVcsNode node = model.getNode(repoKey.getLocation());
			// Keys without a node are skipped, and details are reported only when the cached
			// snapshot holds them.
			if (node == null)
			{
				continue;
			}

			reportNodeStatus(node, callback);
			final SnapshotData data = model.getCached(repoKey);
			final BranchTracking details = data != null ? data.getDetails() : null;
			if (details != null)
				reportDetails(repoKey.getRootPath(), details.toStatus(), callback);
		}
	}

	private static void reportLocalChanges(Path path, Ready handler, RepositoryClient env, MutableRegistry cache, Flag monitor) throws GitException
	{
		// Up to date means the work tree status lists no paths; the entry then stores dirty as
		// false.
		final boolean upToDate = isUpToDate(new FilePath(path), false, handler, ClientEnvironmentCache.fromEnvironment(env), monitor);
		final Repository6 repository = env.openRepository();
		final CommitRef3 branchName = repository.getCurrentBranch();
		boolean clean = repository.isClean();
		cache.setEntry(path, !upToDate, branchName != null ? branchName.getShortName() : "", clean);
	}

	private static boolean isUpToDate(@NotNull RepoPaths treeData, boolean notFetched, Ready handler, @NotNull ClientEnvironmentCache resolver, @NotNull Flag monitor) throws GitException
	{
		Cancellation.throwIfCancelled(monitor);
		final RepositoryClient env = resolver.getEnvironment(treeData);
		try
		{
			// The shown caller passes notFetched as false, so the status query runs in that case.
			if (notFetched && !env.isBare())
			{
				return true;
			}

			final Flag listener = Flag.NONE;
			final List<FsPath> revisions = env.createWorkTreeCommand().getStatus(false, handler.isCommitEnabled(), listener);
			return revisions.isEmpty();
		}
		finally
		{
			resolver.releaseEnvironment(env);
		}
	}

	/**
	 * Returns false when there is no current branch, no usable upstream, or fetching is disabled
	 * for its remote, and also when the remote commit cannot be determined.
	 */
	private static boolean hasMatchingRemoteCommit(Path path, @NotNull ClientEnvironmentCache resolver, ClientContext env, Flag monitor) throws GitException
	{
		final FilePath filePath = new FilePath(path);
		final RepositoryClient environment = resolver.getEnvironment(filePath);
		CommitRef3 upstream;
		try
		{
			final Repository6 repository = environment.openRepository();
			final CommitRef3 currentRef = repository.getCurrentBranch();
			if (currentRef == null)
			{
				return false;
			}

			final CommitRef3 upstreamRef = RemoteConfig.findUpstreamRef(currentRef, environment);

			if ((upstreamRef == null) || !upstreamRef.hasRemote())
			{
				final RemoteConfig remoteConfig = RemoteConfig.load(repository);
				final List<Remote> remotes = remoteConfig.getRemotes();
				Textual remote = null;
				// A lone remote is used whatever its name; with several, the first origin remote
				// is taken, and with none, or several without origin, there is no upstream.
				// Example: remotes [fork, origin] pick origin.
				if (remotes.size() == 1)
				{
					remote = remotes.getFirst();
				}
				else
				{
					for (Remote r : remotes)
					{
						if (r.isOrigin())
						{
							remote = r;
							break;
						}
					}
				}

				if (remote == null)
				{
					return false;
				}

				upstream = CommitRef3.remoteTrackingRef(remote, currentRef);
				// the derived upstream must exist as a remote branch
				if (!RefList.getRemoteBranches(repository).contains(upstream))
				{
					return false;
				}
			}
			else
			{
				upstream = upstreamRef;
			}

			if (!ActiveRepositoryFetcher.isEnabled(upstream.requireRemote(), repository.getConfig()))
			{
				return false;
			}
		}
		finally
		{
			resolver.releaseEnvironment(environment);
		}

		// The first environment is already released here, before the remote query, and a fresh one
		// is borrowed afterwards for the local object and ancestry checks.
		final RemoteRefLister refLister = new RemoteRefLister(path, env.getGitExecutable(), environment.getGitExecutable().getRepositoryConfig());
		final Sha1Digest remoteCommit = refLister.getRemoteRef(upstream.requireRemote(), CommitRef3.toBranchFromRef(upstream), OutputListener.ECHO, monitor);
		if (remoteCommit == null)
		{
			LOG.warn("Could not determined remote commit for '" + upstream + "'.");
			return false;
		}

		final RepositoryClient refreshedEnvironment = resolver.getEnvironment(filePath);
		try
		{
			final Repository6 repository = refreshedEnvironment.openRepository();
			// True when the remote commit is not present locally, or when it is present but the
			// upstream ref does not contain it yet.
			return !repository.getHandle().hasObject(remoteCommit) || !CommitAncestry.isAncestor(upstream, new DigestLabel(remoteCommit), repository, monitor);
		}
		finally
		{
			resolver.releaseEnvironment(refreshedEnvironment);
		}
	}
}
