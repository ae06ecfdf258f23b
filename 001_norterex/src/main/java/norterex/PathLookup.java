/*
 * Resolves a path to its sealed directory node by descending from the root one segment at a time,
 * with a binary search on child names. A missing segment, or a match that is only a file entry,
 * gives null. EMPTY holds a childless root.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class PathLookup {
	public static PathLookup EMPTY = new PathLookup(new DirNode(FsPath.ROOT,  FsPath.ROOT, new PathPair2[0], List.of(FsPath.ROOT), List.of(), false, false, false));

	final DirNode root;

	PathLookup(DirNode root) {
		this.root = root;
	}

	public @Nullable IndexTree findByPath(@NotNull FsPath path) {
		return this.findNode(this.root, path.getSegments(), 0);
	}

	private @Nullable DirNode findNode(DirNode node, String[] segments, int index) {
		if (index == segments.length) {
			return node;
		}

		var segment = segments[index];
		var children = node.children;
		var pos = BinarySearcher.binarySearch(children, child -> ((PathPair2) child).newId.getName().compareTo(segment));
		if (pos < 0) {
			return null;
		}

		var child = children[pos];
		if (child instanceof DirNode dirChild) {
			return this.findNode(dirChild, segments, index + 1);
		}

		// A directory and a same-named file entry sit next to each other, so a hit on the entry
		// may have the wanted directory on either side.
		if (pos < children.length - 1) {
			var child2 = children[pos + 1];
			if (child2 instanceof DirNode dirChild2 && child2.newId.getName().equals(segment)) {
				// This is DirNode
				return this.findNode(dirChild2, segments, index + 1);
			}
		}

		if (pos > 0) {
			var child2 = children[pos - 1];
			if (child2 instanceof DirNode dirChild2 && child2.newId.getName().equals(segment)) {
				// This is DirNode
				return this.findNode(dirChild2, segments, index + 1);
			}
		}

		return null;
	}
}
