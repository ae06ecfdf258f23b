/*
 * Int deque that also mirrors its values in a sorted set, so the smallest value can be read while
 * insertion order is kept; values must be distinct.
 */
package norterex;

import java.util.SortedSet;
import java.util.TreeSet;

class SortedIntDeque extends IntDeque {
	private final SortedSet sortedItems = new TreeSet();

	SortedIntDeque() {
	}

	@Override
	public void addFirst(int value) {
		// Adding a value already present fails the assertion, since the set rejects duplicates.
		Assertions.assertTrue(this.sortedItems.add(value));
		super.addFirst(value);
	}

	@Override
	public void addLast(int value) {
		Assertions.assertTrue(this.sortedItems.add(value));
		super.addLast(value);
	}

	@Override
	public int pollFirst() {
		int result = super.pollFirst();
		Assertions.assertTrue(this.sortedItems.remove(result));
		return result;
	}

	@Override
	public boolean removeValue(int value) {
		boolean result = super.removeValue(value);
		Assertions.assertTrue(this.sortedItems.remove(value) == result);
		return result;
	}

	@Override
	public void clear() {
		super.clear();
		this.sortedItems.clear();
	}

	public int firstOr(int noElementValue) {
		// Returns the smallest value, or the fallback when empty; for example, values [7,3,5] give
		// 3.
		return this.sortedItems.size() > 0 ? (Integer)this.sortedItems.first() : noElementValue;
	}
}
