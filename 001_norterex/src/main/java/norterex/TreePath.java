/*
 * Path of entry names from a tree root, with per-level id and mode arrays that TreeEntryCursor
 * fills lazily. toString joins the names with "/", so {"src","a.txt"} gives "src/a.txt".
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class TreePath {
	final String[] names;
	@Nullable TreePath parent;
	@Nullable ObjectLocation source;
	Sha1Digest[] objects;

	Boolean flag;
	GitFileMode[] kinds;

	public TreePath(String[] names) {
		this.names = names;
	}

	@Override
	public String toString() {
		return String.join("/", names);
	}
}
