package norterex;

/**
 * The three states a change can have.
 */
public enum ChangeType4 {
	modified,
	added,
	removed
}
