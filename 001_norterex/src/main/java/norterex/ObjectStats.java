package norterex;

/**
 * The object statistics of {@code git count-objects -v}; of these, only the number of loose
 * objects is kept.
 */
public final class ObjectStats {
	private final int count;

	/**
	 * The other counts are accepted but not stored.
	 */
	public ObjectStats(int count, int size, int inPack, int sizePack, int packs, int prunePackable, int garbage) {
		this.count = count;
	}

	/**
	 * The number of loose objects.
	 */
	public int getCount() {
		return count;
	}
}
