/*
 * Tests whether a commit counts as local; SET_MEMBERSHIP just checks the given set.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public interface LocalCommitPredicate {
	LocalCommitPredicate SET_MEMBERSHIP = (id, localCommits) -> {
		return localCommits.contains(id);
	};

	boolean isLocalCommit(@NotNull Sha1Digest commit, @NotNull Set localCommits);
}
