/*
 * Tests a commit node against a Flag and may throw GitException.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface RefMatcher {
	boolean doesMatch (@NotNull CommitNode node, @NotNull Flag id) throws GitException;
}
