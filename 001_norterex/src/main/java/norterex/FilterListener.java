package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Callback for filter changes: the pattern or null, a completeness flag and a force flag.
 */
public interface FilterListener
{
	void filterChanged(@Nullable String filter, boolean complete, boolean force);
}
