/*
 * Editable directory used while IndexTreeUpdater applies changes. fromSealed copies a DirNode's
 * children and entries into new lists, and requires the same path object as old and new id. ofId
 * starts an empty directory.
 */
package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class MutableTree extends PathPair2 {

	final List<PathPair2> children = new ArrayList<>();
	final List<TreeDiffEntry> entries = new ArrayList<>();

	public static MutableTree fromSealed(DirNode tree) {
		Assertions.assertTrue(tree.newId == tree.oldId);

		var result = new MutableTree(tree.oldId, tree.newId);
		result.children.addAll(Arrays.asList(tree.children));
		result.entries.addAll(tree.entries);
		return result;
	}

	public static MutableTree ofId(@NotNull FsPath parent) {
		return new MutableTree(parent, parent);
	}

	private MutableTree(@NotNull FsPath oldId, @NotNull FsPath newId) {
		super(oldId, newId);
	}

}
