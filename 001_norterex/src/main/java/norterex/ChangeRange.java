/*
 * Immutable value with an int start and end, an optional count and a non-null ScanSettings, passed
 * to FileEventListener.onRepositoryUpdated.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ChangeRange
{
	private final int        start;
	private final int        end;
	/**
	 * Null means no count was supplied, so callers of getCount must check for null before
	 * unboxing.
	 */
	@Nullable
	private final Integer    count;
	@NotNull
	private final ScanSettings revision;

	public ChangeRange(
			int start,
			int end,
			@Nullable Integer count,
			@NotNull ScanSettings revision
	)
	{
		this.start = start;
		this.end = end;
		this.count = count;
		this.revision = revision;
	}

	public int getStart()
	{
		return this.start;
	}

	public int getEnd()
	{
		return this.end;
	}

	@Nullable
	public Integer getCount()
	{
		return this.count;
	}

	@NotNull
	public ScanSettings getRevision()
	{
		return this.revision;
	}
}
