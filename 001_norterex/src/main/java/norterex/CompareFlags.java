package norterex;

/**
 * Why the sources of a file comparison are compared: for the first time when the frame opens, or
 * again after a reload.
 */
public enum CompareFlags {
	/**
	 * The comparison made when the frame opens.
	 */
	INITIAL,
	/**
	 * The comparison made again after a reload.
	 */
	RELOAD
}
