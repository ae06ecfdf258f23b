package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class PendingTree {
	/**
	 * Files added directly to this directory; subtree entries are appended while building.
	 */
	final List entries = new ArrayList();
	/**
	 * Maps each subdirectory's PathKey to its PendingTree.
	 */
	final Map children = new HashMap();
}
