package norterex;

/**
 * Marks a commit whose line is cut: below when its line goes on past its row downward (drawn as an
 * arrow), above when it is the target that the cut line reaches (drawn as an empty dot).
 */
public enum LanePosition {
	/**
	 * Lower-case names; valueOf() and name() use this exact spelling.
	 */
	above,
	below
}
