/*
 * A hash set whose equality test comes from a HashStrategy. Elements live in power-of-two arrays
 * of singly linked HashNode chains. add, removeNode and findNode all mask null, mix the hash with
 * hash2 and pick the bucket with indexFor. When size passes threshold, add doubles the table. Bulk
 * and array operations are built on these primitives and on the iterator.
 */
package norterex;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class StrategyHashSet implements Set {
	/**
	 * Stands in for a null element so that hashing and chains never see null.
	 */
	private static final Object NULL_KEY = new Object();
	HashNode[] table;
	/**
	 * The size that triggers a resize: capacity times loadFactor, for example 16 * 0.75 = 12.
	 */
	private int threshold;
	private final float loadFactor;
	private final HashStrategy strategy;
	/**
	 * Increased on each structural change (insert, remove, clear), but not when add replaces the
	 * value of an existing node.
	 */
	volatile int modCount;

	int size;

	public StrategyHashSet() {
		this(HashStrategy.EQUALS_HASHING, 16, 0.75F);
	}

	public StrategyHashSet(@NotNull HashStrategy strategy) {
		this(strategy, 16, 0.75F);
	}

	private StrategyHashSet(@NotNull HashStrategy strategy, int initialCapacity, float loadFactor) {
		if (strategy == null) {
			throwNullViolation(2);
		}
		this.strategy = strategy;
		int initialCapacity1 = initialCapacity;
		// The capacity is clamped to 1..2^30 and then rounded up to a power of two, so that
		// indexFor can mask instead of using modulo.
		int capacity = RangeUtils.clamp(1, initialCapacity1, 1073741824);
		// round the capacity up to the next power of two
		for (initialCapacity1 = 1; initialCapacity1 < capacity; initialCapacity1 <<= 1)
			;
		this.loadFactor = loadFactor;
		this.threshold = (int) (initialCapacity1 * loadFactor);
		this.table = new HashNode[initialCapacity1];
	}

	/**
	 * When an equal key exists, its value is overwritten and the result reports whether the
	 * previous value was null; otherwise a new node is pushed at the head of its chain.
	 */
	@Override
	public boolean add(Object o) {
		Object objKey = maskNull(o);
		int hash = hash2(objKey);
		int index = indexFor(hash, this.table.length);

		HashNode entry = this.table[index];
		while (entry != null) {
			if ((entry.hash == hash) && keysEqual(objKey, entry.key)) {
				Object oldValue = entry.value;
				entry.value = o;
				return oldValue == null;
			}

			entry = entry.next;
		}
		++this.modCount;
		this.table[index] = new HashNode(hash, objKey, o, this.table[index]);
		// With a 16-slot table, the 13th insert makes size 13 > 12, which grows the table to 32
		// with threshold 24.
		if (++this.size > this.threshold) {
			this.resize(this.table.length * 2);
		}
		return true;
	}

	public boolean addAll(Collection c) {
		boolean added = false;
		for (Object o : c) {
			if (add(o)) {
				added = true;
			}
		}
		return added;
	}

	public boolean remove(Object o) {
		return removeNode(o) != null;
	}

	/**
	 * Iterates whichever side is smaller. A set of 100 with c of size 3 performs 3 removals;
	 * otherwise the set is walked and c.contains is asked for each element.
	 */
	public boolean removeAll(Collection c) {
		boolean changed = false;
		if (size() > c.size()) {
			for (Object o : c) {
				changed |= remove(o);
			}
		} else {
			for (Iterator it = iterator(); it.hasNext();) {
				if (c.contains(it.next())) {
					it.remove();
					changed = true;
				}
			}
		}
		return changed;
	}

	public boolean retainAll(Collection c) {
		boolean changed = false;
		for (Iterator it = iterator(); it.hasNext();) {
			if (!c.contains(it.next())) {
				it.remove();
				changed = true;
			}
		}
		return changed;
	}

	public void clear() {
		++this.modCount;
		for (int i = 0; i < this.table.length; ++i) {
			this.table[i] = null;
		}
		this.size = 0;
	}

	public Iterator iterator() {
		return new HashSetIterator(this);
	}

	public int size() {
		return this.size;
	}

	public boolean isEmpty() {
		return this.size == 0;
	}

	public boolean contains(Object o) {
		return findNode(o) != null;
	}

	public boolean containsAll(Collection c) {
		for (Object o : c) {
			if (!contains(o)) {
				return false;
			}
		}
		return true;
	}

	public Object[] toArray() {
		Object[] result = new Object[size()];
		int index = 0;
		for (Iterator it = iterator(); it.hasNext();) {
			result[(index++)] = it.next();
		}
		return result;
	}

	/**
	 * A too-small array is replaced by a new one of the same component type. In a larger array,
	 * the slot right after the last element is set to null.
	 */
	public Object[] toArray(Object[] result) {
		int size = size();
		if (result.length < size) {
			result = (Object[]) Array.newInstance(result.getClass().getComponentType(), size);
		}
		int index = 0;
		for (Iterator it = iterator(); index < size; ++index) {
			result[index] = it.next();
		}
		if (result.length > size) {
			result[size] = null;
		}
		return result;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		boolean b = false;
		for (Object aThis : this) {
			if (b) {
				sb.append(", ");
			}
			// Prints a placeholder instead of the set itself, which would otherwise make toString
			// recurse into itself.
			sb.append(aThis == this ? "(this Collection)" : String.valueOf(aThis));
			b = true;
		}
		sb.append("]");
		return sb.toString();
	}

	/**
	 * At the maximum capacity of 2^30 the table stops growing, and threshold is set to
	 * Integer.MAX_VALUE so add no longer asks for a resize.
	 */
	private void resize(int newCapacity) {
		HashNode[] entries = this.table;

		if (entries.length == 1073741824) {
			this.threshold = 2147483647;
			return;
		}

		HashNode[] newTable = new HashNode[newCapacity];

		transfer(entries, newTable);

		this.table = newTable;
		this.threshold = ((int) (newCapacity * this.loadFactor));
	}

	/**
	 * Unlinks the first node that matches and returns it. prev equals candidate only at the chain
	 * head, so that case updates the bucket slot instead.
	 */
	@Nullable
	private HashNode removeNode(Object key) {
		Object objKey = maskNull(key);
		int hash = hash2(objKey);
		int index = indexFor(hash, this.table.length);

		HashNode candidate = this.table[index];
		HashNode prev = candidate;
		while (candidate != null) {
			HashNode next = candidate.next;

			if ((candidate.hash == hash) && keysEqual(objKey, candidate.key)) {
				++this.modCount;
				--this.size;

				if (prev == candidate) {
					this.table[index] = next;
				} else {
					prev.next = next;
				}

				return candidate;
			}

			prev = candidate;
			candidate = next;
		}

		return candidate;
	}

	@Nullable
	private HashNode findNode(Object key) {
		Object objKey = maskNull(key);
		int hash = hash2(objKey);
		int index = indexFor(hash, this.table.length);

		HashNode candidate = this.table[index];
		while (candidate != null) {
			if ((candidate.hash == hash) && keysEqual(objKey, candidate.key)) {
				return candidate;
			}
			candidate = candidate.next;
		}
		return null;
	}

	private boolean keysEqual(Object k1, Object k2) {
		return this.strategy.areEqual(k1, k2);
	}

	/**
	 * Each node is re-indexed for the new length and pushed onto its new chain's head, which can
	 * reverse the relative order within a chain.
	 */
	private static void transfer(HashNode[] src, HashNode[] dest) {
		int newCapacity = dest.length;
		for (int j = 0; j < src.length; ++j) {
			HashNode entry = src[j];
			if (entry != null) {
				src[j] = null;
				do {
					HashNode next = entry.next;
					int i = indexFor(entry.hash, newCapacity);
					entry.next = dest[i];
					dest[i] = entry;
					entry = next;
				} while (entry != null);
			}
		}
	}

	private static Object maskNull(Object key) {
		return key != null ? key : NULL_KEY;
	}

	@Nullable
	static Object unmaskNull(@Nullable Object key) {
		return key == NULL_KEY ? null : key;
	}

	/**
	 * Spreads the bits of hashCode with shifts and xors, so that the low bits used by indexFor
	 * depend on the higher bits too.
	 */
	private static int hash2(Object x) {
		int h = x.hashCode();

		h += (h << 9 ^ 0xFFFFFFFF);
		h ^= h >>> 14;
		h += (h << 4);
		h ^= h >>> 10;

		return h;
	}

	/**
	 * The length is a power of two, so this keeps the low bits; for example, h=37 with length 16
	 * gives 5.
	 */
	private static int indexFor(int h, int length) {
		return h & length - 1;
	}

	private static void throwNullViolation(int index) {
		String message = String.format("Argument %s for @NotNull parameter must not be null", new Object[] {
			"0"
		});

		throw new IllegalArgumentException(message);
	}
}
