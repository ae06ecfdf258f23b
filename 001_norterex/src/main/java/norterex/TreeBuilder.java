/*
 * Collects slash-separated file paths into nested PendingTree nodes and writes them as Git tree
 * objects. addEntry splits each path into directory nodes. build writes subtrees first so each
 * parent can record its children's ids, then resets the root. Before writeTree gets the entries, a
 * comparator that also receives each entry's tree flag sorts them.
 */
package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Allows to build trees in memory.
 */
public class TreeBuilder {
	@NotNull private final GitRepository writer;
	private PendingTree root;

	public TreeBuilder(@NotNull GitRepository writer) {
		this.writer = writer;
		root = new PendingTree();
	}

	public void addEntry(byte[] path, Sha1Digest id, GitFileMode type) {
		/* Trees are implied by the paths inside them, so they must never be added directly. */
		Assertions.assertTrue(type != GitFileMode.TREE);
		PendingTree current = root;

		while (true) {
			// Example: a/b/c.txt descends into a, then b, and then adds c.txt as a leaf of b. Each
			// step copies the bytes after the slash.
			int pos = indexOfSeparator(path);
			if (pos == -1) {
				// Adding a repeated path adds a second entry; leaves are not deduplicated.
				current.entries.add(new PendingEntry(new PathKey(path), id, type));
				return;
			}

			PathKey pathString = new PathKey(Arrays.copyOf(path, pos));
			// computeIfAbsent reuses an existing directory node, so files in the same directory
			// share one subtree.
			current = (PendingTree)current.children.computeIfAbsent(pathString, k -> new PendingTree());
			path = Arrays.copyOfRange(path, pos + 1, path.length);
		}
	}

	public Sha1Digest build() throws GitException {
		Sha1Digest oid = buildNode(root);
		// A fresh root lets the builder be reused; entries added before build do not carry over.
		root = new PendingTree();
		return oid;
	}

	private Sha1Digest buildNode(PendingTree n) throws GitException {
		// Children are written first, so their ids exist before this node's entries are sorted and
		// written.
		for (PathKey key : (Set<PathKey>)n.children.keySet()) {
			PendingTree child = (PendingTree)n.children.get(key);
			Sha1Digest childOid = buildNode(child);
			n.entries.add(new PendingEntry(key, childOid, GitFileMode.TREE));
		}

		List cacheKeys = new ArrayList();
		List entries = CollectionUtils.sortedCopy(n.entries, (Comparator<PendingEntry>)(e1, e2) -> GitPathBytes.compareBytes(
				e1.name.bytes,
				0,
				e1.name.bytes.length,
				e1.type == GitFileMode.TREE,
				e2.name.bytes,
				0,
				e2.name.bytes.length,
				e2.type == GitFileMode.TREE));
		for (Object entry1 : entries) {
			PendingEntry entry = (PendingEntry)entry1;
			cacheKeys.add(new CacheKey(entry.name.bytes, entry.id, entry.type));
		}
		return writer.writeTree(cacheKeys);
	}

	private static int indexOfSeparator(byte[] b) {
		for (int i = 0; i < b.length; i++) {
			if (b[i] == '/') {
				return i;
			}
		}
		return -1;
	}
}
