/*
 * Maps a commit id to one short ref name. If the current branch resolves to the commit, its name
 * wins at once. Otherwise every branch-like ref and tag pointing at the commit is compared, and
 * true branches beat the others. When two equally ranked refs match, no name can be chosen and the
 * result is null.
 */
package norterex;

import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BranchNames
{
	@Nullable
	public static String findBranchNameFor(@NotNull Sha1Digest commitId, @NotNull Repository4 client)
	{
		CommitRef3 candidate = null;

		final CommitRef3 headRef = client.getBranch(false);
		final Sha1Digest headTarget = headRef != null ? client.findId(headRef) : null;
		if (headRef != null && Objects.equals(headTarget, commitId))
			return headRef.getShortName(); // prefer HEAD

		final Set<CommitRef3> refs = client.getRefNames();
		for (final CommitRef3 ref : refs)
		{
			if (ref.isBranchLike() || ref.isTag())
				if (Objects.equals(client.findId(ref), commitId))
				{
					// Cases traced: branch then tag keeps the branch, and tag then branch switches
					// to the branch. Two branches or two tags clear the candidate and stop the
					// loop, so a later branch cannot change a null result.
					if (candidate == null)
						candidate = ref;
					else if (candidate.isBranch() && !ref.isBranch()) // prefer branches
					{
					}
					else if (!candidate.isBranch() && ref.isBranch()) // prefer branches
						candidate = ref;
					else
					{
						candidate = null; // cannot decide which of the equal refs is better
						break;
					}
				}
		}
		return candidate != null ? candidate.getShortName() : null;
	}
}
