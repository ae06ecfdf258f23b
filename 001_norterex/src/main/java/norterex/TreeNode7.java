package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class TreeNode7 {
	/**
	 * Files added directly to this directory; subtree entries are appended while building.
	 */
	final List entries = new ArrayList();
	/**
	 * Maps each subdirectory's PathKey to its TreeNode7.
	 */
	final Map children = new HashMap();
}
