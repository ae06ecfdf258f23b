package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Checks that a commit added to a comparison is known.
 */
interface KnownCommitChecker {
	/**
	 * Called for each start commit before it is added.
	 */
	void assertKnown(@NotNull Sha1Digest commit);
}
