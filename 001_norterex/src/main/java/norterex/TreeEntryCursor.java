/*
 * Resolves, level by level, the object id and file mode for each name in a TreePath, starting from
 * a root tree id. Results are cached in the path's own objects and kinds arrays, which the
 * constructor allocates when missing, so cursors built on the same TreePath share one cache. seek
 * reads the parent level only from that cache, so a level resolves only after its parent has been
 * resolved; otherwise it comes back null. copyFrom lets one cursor take another's deeper results
 * below an entry they share.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class TreeEntryCursor {

	private final TreePath path;
	private final Sha1Digest root;
	final String[] names;
	@NotNull
	private final TreeEntryReader walker;

	public TreeEntryCursor(@NotNull TreePath path, @NotNull Sha1Digest root, @NotNull TreeEntryReader walker) {
		if (path == null) {
			reportNullViolation(0);
		}
		if (root == null) {
			reportNullViolation(1);
		}
		if (walker == null) {
			reportNullViolation(2);
		}
		this.path = path;
		this.root = root;
		// names is shared with the path, and the arrays are sized to match it, one slot per level.
		this.names = path.names;
		this.walker = walker;
		if (path.objects == null) {
			path.objects = new Sha1Digest[names.length];
		}
		if (path.kinds == null)
			path.kinds = new GitFileMode[names.length];
	}

	@Nullable
	public Sha1Digest getObject(int pos) throws GitException {
		Sha1Digest id = path.objects[pos];
		if (id != null)
			return id;

		// no parent object, null
		if (pos > 1 && path.objects[pos - 1] == null) {
			path.objects[pos] = null;
			return null;
		}

		// walk the tree to resolve the entry
		seek(pos);

		return path.objects[pos];
	}

	@Nullable
	public GitFileMode getKind(int pos) throws GitException {
		// As with ids, a null kind triggers a fresh seek on every call.
		GitFileMode kind = path.kinds[pos];
		if (kind != null)
			return kind;

		// walk the tree to resolve the entry
		seek(pos);

		return path.kinds[pos];
	}

	/**
	 * Both cursors must agree on the entry at skip and have equal depth. Every level deeper than
	 * skip is copied, so skip 1 on depth 4 copies levels 2 and 3.
	 */
	public void copyFrom(TreeEntryCursor walker, int skip) {
		TreePath src = walker.path;
		Assertions.assertTrue(Objects.equals(path.objects[skip], src.objects[skip]));
		Assertions.assertTrue(path.objects.length == src.objects.length);
		for (int i = skip + 1; i < path.objects.length; i++) {
			path.objects[i] = src.objects[i];
			path.kinds[i] = src.kinds[i];
		}
	}

	/**
	 * Level 0 is searched in the root tree. A deeper level is searched only when its parent has a
	 * known id and is a TREE; otherwise both slots become null. If the walker runs out of entries
	 * with no name match, both slots stay null.
	 */
	private void seek(int pos) throws GitException {
		if (pos >= 1) {
			Sha1Digest prev = path.objects[pos - 1];
			GitFileMode prevKind = path.kinds[pos - 1];

			if (prev == null || prevKind != GitFileMode.TREE) {
				path.objects[pos] = null;
				path.kinds[pos] = null;
				return;
			}

			// start walking the parent tree
			walker.fetch(prev);
		} else {
			walker.fetch(root);
		}

		// reset
		path.objects[pos] = null;
		path.kinds[pos] = null;

		// iterate through the entries to find the matching name
		while (!walker.isDone()) {
			if (walker.getStatusMessage().equals(this.names[pos])) {
				path.objects[pos] = walker.getTarget();
				path.kinds[pos] = walker.getStatus();
				return;
			}
			walker.cancel();
		}
	}

	/**
	 * The reported parameter position equals the index: 0 for path, 1 for root and 2 for walker.
	 */
	private static void reportNullViolation(int index) {
		Object[] args = new Object[1];
		switch (index) {
			case 1:
				args[0] = "1";
				break;
			case 2:
				args[0] = "2";
				break;
			default:
				args[0] = "0";
				break;
		}
		String msg = String.format("Argument %s for @NotNull parameter must not be null", args);
		throw new IllegalArgumentException(msg);
	}

}
