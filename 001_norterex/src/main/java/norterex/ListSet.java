/*
 * A set backed by an ArrayList, which keeps insertion order and allows positional access through
 * indexOf and insert. Membership tests scan the list linearly, and add refuses an element the list
 * already contains.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class ListSet<E> extends AbstractSetBase {
	private final List elements;

	public ListSet() {
		this(1);
	}

	private ListSet(int initialCapacity) {
		this.elements = new ArrayList(initialCapacity);
	}

	/**
	 * The contains scan costs O(n) for each add, and an equal element leaves the list unchanged
	 * and returns false.
	 */
	public boolean add(Object e) {
		if (this.elements.contains(e)) {
			return false;
		}
		return this.elements.add(e);
	}

	public boolean remove(Object o) {
		return this.elements.remove(o);
	}

	public final boolean contains(Object elem) {
		return this.elements.contains(elem);
	}

	public final Object[] toArray() {
		return this.elements.toArray();
	}

	public final Object[] toArray(Object[] arr) {
		return this.elements.toArray(arr);
	}

	public final Iterator iterator() {
		return this.elements.iterator();
	}

	public final int size() {
		return this.elements.size();
	}

	public final boolean isEmpty() {
		return this.elements.isEmpty();
	}

	public final boolean containsAll(Collection coll) {
		return this.elements.containsAll(coll);
	}

	public String toString() {
		return this.elements.toString();
	}

	public int indexOf(Object o) {
		return this.elements.indexOf(o);
	}

	/**
	 * Adds at the given position without the duplicate check that add performs.
	 */
	public void insert(int index, Object elem) {
		this.elements.add(index, elem);
	}

	/**
	 * Clears the list first, then copies copyFrom's elements in its iteration order.
	 */
	public void setContents(ListSet copyFrom) {
		this.elements.clear();
		this.elements.addAll(copyFrom);
	}
}
