/*
 * A list of ints backed by a LinkedList, with the boxing kept behind int methods. The bulk methods
 * go through the overridable addFirst and removeValue, so a subclass sees every single element
 * that is added or removed.
 */
package norterex;

import java.util.Iterator;
import java.util.LinkedList;

import org.jetbrains.annotations.NotNull;

class IntDeque implements Iterable {
	private final LinkedList items = new LinkedList();

	IntDeque() {
	}

	@Override
	public String toString() {
		return this.items.toString();
	}

	@Override
	@NotNull
	public Iterator iterator() {
		Iterator tmp = this.items.iterator();
		return tmp;
	}

	public final int size() {
		return this.items.size();
	}

	public final int first() {
		return (Integer)this.items.getFirst();
	}

	public final boolean isEmpty() {
		return this.items.isEmpty();
	}

	public void addFirst(int value) {
		this.items.add(0, value);
	}

	/**
	 * Prepending a reversed copy keeps src's order: src [1,2,3] ahead of [9] is added as 3, then
	 * 2, then 1, giving [1,2,3,9].
	 */
	public final void addAllFrom(IntDeque src) {
		Iterator iterator = CollectionUtils.reversedCopy(src.items).iterator();

		while(iterator.hasNext()) {
			int item = (Integer)iterator.next();
			this.addFirst(item);
		}
	}

	public void addLast(int value) {
		this.items.add(value);
	}

	public int pollFirst() {
		return (Integer)this.items.removeFirst();
	}

	/**
	 * The cast selects remove(Object), so this drops the first equal value rather than the element
	 * at that index.
	 */
	public boolean removeValue(int value) {
		return this.items.remove((Integer)value);
	}

	public final boolean removeAll(IntDeque src) {
		boolean result = false;

		int item;
		for(Iterator iterator = src.items.iterator(); iterator.hasNext(); result |= this.removeValue(item)) {
			item = (Integer)iterator.next();
		}

		return result;
	}

	public void clear() {
		this.items.clear();
	}
}
