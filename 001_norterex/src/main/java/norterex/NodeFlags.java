package norterex;

/**
 * Flags used during commit graph navigation.
 */
class NodeFlags {

	//
	// data
	//

	boolean fromLeft;
	/**
	 * Set on a node that is a right start commit or an ancestor of one.
	 */
	boolean fromRight;
	/**
	 * Set on a node that is a common start commit or an ancestor of one.
	 */
	boolean fromCommon;


	//
	// public methods from Object
	//

	@Override
	public String toString() {
		// One character per flag, in left, right, common order; a dash means unset.
		return (fromLeft ? "g" : "-") + (fromRight ? "r" : "-") + (fromCommon ? "o" : "-");
	}
}
