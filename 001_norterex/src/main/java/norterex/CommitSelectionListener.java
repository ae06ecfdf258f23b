/*
 * Receives the newly selected commit graph, which may be null.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public interface CommitSelectionListener extends GraphStyle
{
	void commitChanged(@Nullable CommitGraph commitGraph);
}
