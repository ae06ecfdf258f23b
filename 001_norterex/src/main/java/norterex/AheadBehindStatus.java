package norterex;

/**
 * Status codes for the relationship between a left and a right commit.
 */
public enum AheadBehindStatus {

	/** Both commits are the same. */
	equal,
	/** Only the left commit has commits that the right one lacks. */
	ahead,
	/** Only the right commit has commits that the left one lacks. */
	behind,
	/** Both commits have commits that the other one lacks. */
	diverged
}
