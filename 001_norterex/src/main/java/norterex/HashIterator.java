package norterex;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Walks the nodes of a StrategyHashSet bucket by bucket; fails fast when the set is changed other
 * than through this iterator.
 */
abstract class HashIterator implements Iterator {
	private final StrategyHashSet set;
	private int expectedModCount;
	private int index;
	private HashNode next;
	private HashNode current;

	HashIterator(StrategyHashSet set) {
		this.set = set;
		this.expectedModCount = set.modCount;
		// The constructor only looks for a first node when the set is non-empty; otherwise next
		// stays null and hasNext is false.
		if (set.size > 0) {
			advance();
		}
	}

	@Override
	public boolean hasNext() {
		return next != null;
	}

	HashNode nextNode() {
		// The modification count is checked before the node is handed out, so a change made
		// elsewhere fails on the next call.
		if (set.modCount != expectedModCount) {
			throw new ConcurrentModificationException();
		}
		HashNode node = next;
		if (node == null) {
			throw new NoSuchElementException();
		}
		// The following node is found before current is returned, so removing current through
		// remove() leaves the walk intact.
		next = node.next;
		if (next == null) {
			advance();
		}
		current = node;
		return node;
	}

	@Override
	public void remove() {
		if (current == null) {
			throw new IllegalStateException();
		}
		if (set.modCount != expectedModCount) {
			throw new ConcurrentModificationException();
		}
		set.remove(current.getKey());
		current = null;
		// This removal is the iterator's own, so the new count is accepted and iteration can go
		// on.
		expectedModCount = set.modCount;
	}

	/**
	 * Moves next to the head of the next non-empty bucket, or to null after the last.
	 */
	private void advance() {
		HashNode[] table = set.table;
		// Index always points just past the bucket of next. For example, with table [null, A,
		// null, B] and index 0, next becomes A and index becomes 2.
		while (index < table.length && (next = table[index++]) == null)
			;
	}
}
