/*
 * Chooses the remote that an operation on the given refs should use and records, for each target,
 * the old ref of its branch link. create gathers the targets, reads each target's link, rejects
 * linked refs whose remote is not in the snapshot's list, and narrows the candidates with
 * pickRemote. Each failure goes once to the listener and yields null. A result holds the chosen
 * remote, a secondary remote that prefers origin, and the remap table that mapBranch reads.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RemoteResolver
{
	private static final BooleanProperty useOriginProp = new OriginUsePropDesc();

	private final Remote primaryRemote;
	private final Remote secondaryRemote;
	private final Map<CommitRef3, CommitRef3> remappedBranches;

	@Nullable
	public static RemoteResolver forTarget(@NotNull RepoContext repoContext, @NotNull RemoteErrorListener remoteErrorListener, @NotNull CommitRef3... targets)
	{
		return create(repoContext.getRepository(), repoContext.getCurrentHead(), remoteErrorListener, targets);
	}

	@Nullable
	public static RemoteResolver create(@NotNull RepositoryInfo repository, @Nullable RefSnapshot refSnapshot, @NotNull RemoteErrorListener remoteErrorListener, @NotNull CommitRef3... ins)
	{
		final Set<CommitRef3> targets = new HashSet<>();
		// Without explicit targets, the snapshot's HEAD is the target; with neither targets nor a
		// snapshot, the result is onNoRemote.
		if (ins.length == 0 && refSnapshot != null)
			targets.add(refSnapshot.getHead());
		else
			targets.addAll(Arrays.asList(ins));

		final RepoContext4 refs = repository.getRefDatabase();
		// With no snapshot this list is empty, so any target with an old ref leads to
		// onUnknownRemote.
		final List<Remote> remotes = refSnapshot != null ? refSnapshot.getRefList() : Collections.emptyList();
		final Set<Remote> remotes1 = new HashSet<>();
		final Map<CommitRef3, CommitRef3> remappedBranches = new HashMap<>();
		for (CommitRef3 target : targets)
		{
			final RefLink refLink = refs.getGraph().findBranch(target);
			final Remote remote = refLink != null ? refLink.getRemote() : null;
			if (remote == null)
				continue;

			// a linked ref is only accepted if its remote is one of the known remotes
			final CommitRef3 oldRef = refLink.getOldRef();
			if (oldRef != null)
			{
				if (remotes.stream().noneMatch(r -> r.getRemoteName().equals(remote.getRemoteName())))
				{
					remoteErrorListener.onUnknownRemote(remote);
					return null;
				}
				remappedBranches.put(target, oldRef);
			}

			remotes1.add(remote);
		}

		// If no target has a linked remote, every snapshot remote becomes a candidate.
		if (remotes1.isEmpty() && refSnapshot != null)
			remotes1.addAll(refSnapshot.getRefList());

		if (remotes1.isEmpty())
		{
			remoteErrorListener.onNoRemote();
			return null;
		}
		else
		{
			final Remote remote1 = pickRemote(remotes1);
			if (remote1 == null)
			{
				remoteErrorListener.onMultipleRemotes();
				return null;
			}

			final Remote origin = repository.getGitRepo().getOriginRemote();
			// Falls back to the primary remote when the repository has no origin.
			final Remote secondaryRemote = origin != null ? origin : remote1;
			return new RemoteResolver(remote1, secondaryRemote, remappedBranches);
		}
	}

	@Nullable
	public static Remote pickRemote(Collection<Remote> remotes)
	{
		// A single candidate always wins. With more than one, an origin remote is returned only
		// while the origin setting is on; otherwise the result is null, which create reports as
		// onMultipleRemotes.
		if (remotes.size() == 1)
			return remotes.iterator().next();
		else if (useOriginProp.getValueSynchronized())
		{
			for (Remote remote : remotes)
			{
				if (remote.isOrigin())
					return remote;
			}

			return null;
		}
		else
			return null;
	}

	private RemoteResolver(@NotNull Remote primaryRemote, @NotNull Remote secondaryRemote, @NotNull Map<CommitRef3, CommitRef3> remappedBranches)
	{
		this.primaryRemote = primaryRemote;
		this.secondaryRemote = secondaryRemote;
		this.remappedBranches = remappedBranches;
	}

	@NotNull
	public Remote getPrimaryRemote()
	{
		return this.primaryRemote;
	}

	@NotNull
	public Remote getSecondaryRemote()
	{
		return this.secondaryRemote;
	}

	@Nullable
	public CommitRef3 mapBranch(@NotNull CommitRef3 ref)
	{
		// Returns null for targets that had no old ref.
		return this.remappedBranches.get(ref);
	}
}
