package norterex;

/**
 * Tells how a background check of a working tree treats untracked files.
 */
public interface Ready {
	/**
	 * True when untracked files do not count as local changes.
	 */
	boolean isCommitEnabled();
}
