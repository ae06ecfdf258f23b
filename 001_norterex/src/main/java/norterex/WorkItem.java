/*
 * Immutable pair of a work state and an optional estimate, which is null when none is given.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class WorkItem
{
	private final WorkState state;
	private final Integer estimate;

	public WorkItem(@NotNull WorkState state, @Nullable Integer estimate)
	{
		this.state = state;
		this.estimate = estimate;
	}

	@NotNull
	public WorkState getState()
	{
		return this.state;
	}

	@Nullable
	public Integer getEstimate()
	{
		return this.estimate;
	}
}
