/*
 * Holds a repository root together with file changes and labelled models, each of which must
 * belong to that root.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RevisionSelection {

	@Nullable
	final RepoPaths root;
	@NotNull
	final List changes;
	@NotNull
	final Map labels;

	/**
	 * Gives a selection with no changes and no labels; root may be null.
	 */
	public static RevisionSelection of(@Nullable RepoPaths root) {
		return new RevisionSelection(root, Collections.emptyList(), Collections.emptyMap());
	}

	public RevisionSelection(@Nullable RepoPaths root, @NotNull List changes, @NotNull Map labels) {
		this.root = root;
		for (FileItem item : (List<FileItem>) changes) {
			// An item passes if its repository is the same object as root or, per
			// FilePath.isSameLocation, at the same location.
			Assertions.assertTrue(item.getRepository() == root || FilePath.isSameLocation(root, item.getRepository()));
		}
		for (Model model : (Collection<Model>) labels.values()) {
			Assertions.assertTrue(model.getRepository() == root || FilePath.isSameLocation(root, model.getRepository()));
		}
		// The list and map are copied after validation, so later changes to the arguments do not
		// affect this selection.
		this.changes = new ArrayList(changes);
		this.labels = new HashMap(labels);
	}


}
