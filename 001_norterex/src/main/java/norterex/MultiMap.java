/*
 * A map from keys to one or more values. Each key holds a bare value until a second value arrives;
 * put then replaces the bare value with a TypedSet made by the supplier. get, collectValues and
 * remove accept either form, and remove drops the key once no values remain. The factory methods
 * choose the supplier, and entriesSorted builds a sorted snapshot of the whole map.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MultiMap<K, V> {
	public static <K, V> MultiMap<K, V> newSetMultimap() {
		return new MultiMap<>(new TypedSetSupplier());
	}

	public static <K, V> MultiMap<K, V> newDefaultMultimap() {
		return new MultiMap<>(new DefaultSetSupplier());
	}

	public static <K, V> MultiMap<K, V> newOrderedMultimap() {
		return new MultiMap<>(new DefaultSetSupplier());
	}

	public static List entriesSorted(@NotNull MultiMap map, @NotNull Comparator keyComparator, @NotNull Comparator valueComparator) {
		if (map == null) {
			throwNullViolation(0);
		}
		if (keyComparator == null) {
			throwNullViolation(1);
		}
		if (valueComparator == null) {
			throwNullViolation(2);
		}
		List list = new ArrayList();
		for (Object key : CollectionUtils.sortedCopy(map.keys(), keyComparator)) {
			list.add(new Pair(key,
				CollectionUtils.sortedCopy(map.get(key), valueComparator)));
		}
		return list;
	}

	// a key maps either to a single value or to a TypedSet of values
	private final Map map = new HashMap();
	/**
	 * Makes the set that holds several values; put and ensureKey cast or store its result as the
	 * multi-value form.
	 */
	private final Supplier valueSupplier;

	private MultiMap(Supplier valueSupplier) {
		this.valueSupplier = valueSupplier;
	}

	public String toString() {
		return this.map.toString();
	}

	public boolean isEmpty() {
		return this.map.isEmpty();
	}

	/**
	 * Returns whether the value was newly added. Example: put(k,"a") stores "a" bare and returns
	 * true. put(k,"b") then builds the set {a,b} and returns true. If the second call had been
	 * put(k,"a") instead, the set would be {a} and the result false.
	 */
	public boolean put(K key, @Nullable V value) {
		Object existing = this.map.get(key);
		if (existing == null) {
			this.map.put(key, value);
			return true;
		}
		if ((existing instanceof TypedSet)) {
			return ((TypedSet) existing).add(value);
		}
		TypedSet set = (TypedSet) this.valueSupplier.get();

		set.add(existing);
		set.add(value);
		this.map.put(key, set);
		return !existing.equals(value);
	}

	public boolean containsKey(Object key) {
		return this.map.containsKey(key);
	}

	/**
	 * Stores an empty supplier set when the key is absent, so later puts add into that set and get
	 * returns an empty view.
	 */
	public void ensureKey(K key) {
		Object existing = this.map.get(key);
		if (existing != null) {
			return;
		}
		this.map.put(key, this.valueSupplier.get());
	}

	public void putAll(K key, Collection<? extends V> values) {
		for (V value : values) {
			put(key, value);
		}
	}

	public void putAll(MultiMap<K, V> map) {
		for (K key : map.keys()) {
			putAll(key, map.get(key));
		}
	}

	/**
	 * Removing the last value from a set, or the matching bare value, deletes the key entirely.
	 */
	public boolean remove(Object key, Object value) {
		Object existing = this.map.get(key);
		if (existing == null) {
			return false;
		}
		if ((existing instanceof TypedSet)) {
			TypedSet set = (TypedSet) existing;
			boolean result = set.remove(value);
			if (set.isEmpty()) {
				this.map.remove(key);
			}
			return result;
		}
		if (existing.equals(value)) {
			this.map.remove(key);
			return true;
		}
		return false;
	}

	/**
	 * Returns a read-only view: an empty set for a missing key, the stored set itself for several
	 * values, and a one-element ListSet for a bare value.
	 */
	@NotNull
	public Set<V> get(Object key) {
		Object existing = this.map.get(key);
		if (existing == null) {
			Set set1 = Collections.emptySet();
			if (set1 == null) {
				throwNullViolation(3);
			}
			return set1;
		}
		if ((existing instanceof TypedSet)) {
			Set set2 = Collections.unmodifiableSet((Set) existing);
			if (set2 == null) {
				throwNullViolation(4);
			}
			return set2;
		}
		ListSet result = new ListSet();
		result.add(existing);
		Set set3 = Collections.unmodifiableSet(result);
		if (set3 == null) {
			throwNullViolation(5);
		}
		return set3;
	}

	/**
	 * Appends the key's values to result without building a wrapper set.
	 */
	public void collectValues(Object key, Collection<? super V> result) {
		Object existing = this.map.get(key);
		if (existing == null) {
			return;
		}
		if ((existing instanceof TypedSet)) {
			result.addAll((Collection) existing);
		} else {
			result.add((V) existing);
		}
	}

	/**
	 * Returns the stored form unchanged: null, a bare value or the TypedSet.
	 */
	@Nullable
	public Object getRaw(Object key) {
		return this.map.get(key);
	}

	public Object removeAll(Object key) {
		return this.map.remove(key);
	}

	/**
	 * This is the backing HashMap's key view, so it reflects later changes.
	 */
	public Set<K> keys() {
		return this.map.keySet();
	}

	public void clear() {
		this.map.clear();
	}

	private static void throwNullViolation(int index) {
		String message;
		switch (index) {
		case 3:
		case 4:
		case 5:
			message = "@NotNull method must not return null";
			break;
		default:
			message = "Argument %s for @NotNull parameter must not be null";
			break;
		}
		int argCount;
		switch (index) {
		case 3:
		case 4:
		case 5:
			argCount = 0;
			break;
		default:
			argCount = 1;
			break;
		}
		Object[] args = new Object[argCount];
		switch (index) {
		case 1:
			args[0] = "1";
			break;
		case 2:
			args[0] = "2";
			break;
		case 3:
		case 4:
		case 5:
			break;
		default:
			args[0] = "0";
			break;
		}
		String formatted = String.format(message, args);
		RuntimeException exception;
		switch (index) {
		case 3:
		case 4:
		case 5:
			exception = new IllegalStateException(formatted);
			break;
		default:
			exception = new IllegalArgumentException(formatted);
			break;
		}
		throw exception;
	}
}
