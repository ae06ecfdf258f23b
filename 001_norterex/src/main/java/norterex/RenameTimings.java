package norterex;

/**
 * How long the two phases of rename detection took, in milliseconds: pairing removed with added
 * Index entries, then pairing missing with untracked files; plus how many untracked and missing
 * files the second phase had.
 */
public final class RenameTimings
{
	private final long addedRemovedDuration;
	private final long untrackedMissingDuration;
	private final long untrackedCount;
	private final long missingCount;

	/**
	 * Values are stored as given; nothing checks that durations or counts are non-negative, and
	 * the two durations are kept apart rather than summed.
	 */
	public RenameTimings( long addedRemovedDuration, long untrackedMissingDuration, long untrackedCount, long missingCount )
	{
		this.addedRemovedDuration = addedRemovedDuration;
		this.untrackedMissingDuration = untrackedMissingDuration;
		this.untrackedCount = untrackedCount;
		this.missingCount = missingCount;
	}

	public long getAddedRemovedDuration()
	{
		return addedRemovedDuration;
	}

	public long getUntrackedMissingDuration()
	{
		return untrackedMissingDuration;
	}

	public long getUntrackedCount()
	{
		return untrackedCount;
	}

	public long getMissingCount()
	{
		return missingCount;
	}
}
