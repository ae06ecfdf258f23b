/*
 * Static helpers for JDK collections: lookups that demand or tolerate a single element, sorted,
 * reversed and deduplicated copies, in-place replacement of contents, set construction, and a
 * binary search driven by a key function. Methods that produce collections build new ones and
 * leave their inputs untouched, while removeAllEqual, clear, replaceContents, replaceEntries,
 * removeLastIf, insertSorted and transformInto change an argument in place. Most parameters are
 * raw types, so element types are not checked at compile time. Some helpers build on others: clear
 * and newNonNullSet use removeAllEqual, getFirstOrNull uses getFirst, and both set factories share
 * addAllTo.
 */
package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CollectionUtils {
    /**
     * Checks through Assertions.assertTrue that the iterable holds exactly one element, first that
     * one exists and then that no second follows, and returns it.
     */
    public static Object getOnlyElement(@NotNull Iterable iterable) {
        Iterator iterator = iterable.iterator();
        Assertions.assertTrue(iterator.hasNext());

        Object singleOnly = iterator.next();
        Assertions.assertTrue(!iterator.hasNext());
        return singleOnly;
    }

    /**
     * Returns the element only when there is exactly one; an empty iterable and one with two or
     * more elements both give null, as does a single null element.
     */
    @Nullable
    public static Object getSingleOrNull(@NotNull Iterable iterable) {
        Iterator iterator = iterable.iterator();

        if (!iterator.hasNext()) {
            return null;
        }

        Object element = iterator.next();
        return iterator.hasNext() ? null : element;
    }

    /**
     * Removes in place every element equal to element by Objects.equals, so a null argument
     * matches the null entries; the collection's iterator must support remove.
     */
    public static void removeAllEqual(Collection collection, @Nullable Object element) {
        Iterator iterator = collection.iterator();

        while (iterator.hasNext()) {
            Object current = iterator.next();

            if (Objects.equals(current, element)) {
                iterator.remove();
            }
        }
    }

    /**
     * Drops only the null elements and keeps all others; for example [a, null, b, null] becomes
     * [a, b].
     */
    public static void clear(Collection collection) {
        removeAllEqual(collection, null);
    }

    /**
     * Works on a HashSet copy, so neither argument changes and the order of the result is
     * unspecified.
     */
    public static Set difference(Set setAll, Set setExclude) {
        Set result = new HashSet(setAll);
        result.removeAll(setExclude);
        return result;
    }

    public static <T> List<T> sortedCopy(Collection<? extends T> collection, Comparator<? super T> comparator) {
        List items = new ArrayList(collection);
        items.sort(comparator);
        return items;
    }

    public static List toList(Collection collection) {
        return new ArrayList(collection);
    }

    public static <T> List<T> sortedNaturalCopy(Collection<? extends T> collection) {
        ArrayList list = new ArrayList(collection);
        Collections.sort(list);
        return list;
    }

    /**
     * Returns true when both collections already held the same elements by mutual containsAll;
     * counts of duplicates are ignored, so [a, a] against [a] counts as the same. The identity
     * check returns false and changes nothing, because clearing collection first would also empty
     * other.
     */
    public static boolean replaceContents(Collection collection, Collection other) {
        if (collection == other) {
            return false;
        }

        boolean sameElements = collection.containsAll(other) && other.containsAll(collection);
        collection.clear();
        collection.addAll(other);
        return sameElements;
    }

    /**
     * This identity guard works like the one in replaceContents: if both arguments are the same
     * map, clear would erase the source before putAll runs.
     */
    public static void replaceEntries(Map map, Map other) {
        if (map == other) {
            return;
        }

        map.clear();
        map.putAll(other);
    }

    public static boolean containsAny(Collection collection, Collection elements) {
        for (Object element : collection) {
            if (elements.contains(element)) {
                return true;
            }
        }

        return false;
    }

    public static <T> T getFirst(List<T> list) {
        // List.getFirst throws NoSuchElementException on an empty list; getFirstOrNull checks for
        // that case before calling.
        return list.getFirst();
    }

    @Nullable
    public static Object getFirstOrNull(@Nullable List list) {
        if (list == null || list.isEmpty()) {
            return null;
        }

        return getFirst(list);
    }

    public static <T> T getLast(List<T> list) {
        // Throws NoSuchElementException on an empty list.
        return list.getLast();
    }

    public static Set newHashSet(Object o1, Object... rest) {
        return addAllTo(new HashSet(), o1, rest);
    }

    public static Set newLinkedHashSet(Object o1, Object... rest) {
        return addAllTo(new LinkedHashSet(), o1, rest);
    }

    public static Set newNonNullSet(Object... items) {
        // The values are copied into a mutable ArrayList because Arrays.asList is fixed-size and
        // rejects the iterator removal that clear performs.
        List nonNullValues = new ArrayList(Arrays.asList(items));
        clear(nonNullValues);
        return new HashSet(nonNullValues);
    }

    public static void removeLastIf(List list, Predicate predicate) {
        // An empty list gives index -1, so the predicate is never called.
        int index = list.size() - 1;

        if (index >= 0 && predicate.test(list.get(index))) {
            list.remove(index);
        }
    }

    /**
     * Returns the raw binarySearch result, not the position used: a match gives its index, and a
     * miss gives -(insertion point) - 1. Example: for list [1, 3, 5] and item 4 the search gives
     * -3, the item goes to -(-3 + 1) = 2, and -3 is returned. The list must already be sorted by
     * comparator, and with duplicates binarySearch may land on any equal element.
     */
    public static int insertSorted(List list, Object item, Comparator comparator, boolean replace) {
        int index = Collections.binarySearch(list, item, comparator);

        if (index >= 0) {
            if (replace) {
                // Replace the element
                list.set(index, item);
            } else {
                // Insert after existing
                list.add(index + 1, item);
            }
        } else {
            // Insert at the insertion point
            list.add(-(index + 1), item);
        }

        return index;
    }

    /**
     * getComparable compares an element against the sought key: a negative result means the
     * element lies before the key, a positive one after it, and zero a match. For values [10, 20,
     * 30] and key 25: mid 1 gives low 2, mid 2 gives high 1, and -(2 + 1) = -3 is returned, as
     * Collections.binarySearch would.
     */
    public static <T> int binarySearchBy(@NotNull List<T> list, @NotNull ToIntFunction<? super T> getComparable) {
        int low = 0;
        int high = list.size() - 1;

        while (low <= high) {
            // The unsigned shift keeps the midpoint correct even when low + high exceeds
            // Integer.MAX_VALUE.
            int mid = (low + high) >>> 1;
            T midVal = list.get(mid);
            int cmp = getComparable.applyAsInt(midVal);

            if (cmp < 0)
                low = mid + 1;
            else if (cmp > 0)
                high = mid - 1;
            else
                return mid; // key found
        }

        return -(low + 1);  // key not found
    }

    public static <T> List<T> reversedCopy(List<? extends T> list) {
        ArrayList copy = new ArrayList(list);
        Collections.reverse(copy);
        return copy;
    }

    /**
     * Reversing after a stable sort also reverses the order of elements that the comparator calls
     * equal.
     */
    public static <T> List<T> sortedReverseCopy(Collection<? extends T> collection, Comparator<? super T> comparator) {
        List copy = new ArrayList(collection);
        copy.sort(comparator);
        Collections.reverse(copy);
        return copy;
    }

    public static List sortedReverseNaturalCopy(Collection collection) {
        List copy = new ArrayList(collection);
        Collections.sort(copy);
        Collections.reverse(copy);
        return copy;
    }

    /**
     * Matches by reference with ==, not equals, so an equal but distinct object is not found; a
     * null item finds the first null slot.
     */
    public static int indexOfIdentity(@NotNull Object[] array, @Nullable Object item) {
        for (int index = 0; index < array.length; index++) {
            if (array[index] == item) {
                return index;
            }
        }

        return -1;
    }

    public static int indexOfWithEqualizer(@NotNull List list, @NotNull Object item, @NotNull Equivalence equivalence) {
        int index = 0;

        for (Object current : list) {
            if (equivalence.areEqual(current, item)) {
                return index;
            }

            index++;
        }

        return -1;
    }

    @SafeVarargs
    @NotNull
    public static <T> List<T> concat(@NotNull List<? extends T>... sources) {
        // Sizes are summed first so the result ArrayList is allocated once at its final capacity.
        int totalSize = 0;

        for (List source : sources) {
            totalSize += source.size();
        }

        List result = new ArrayList(totalSize);

        for (List source : sources) {
            result.addAll(source);
        }

        return result;
    }

    @SafeVarargs
    public static Set union(Collection... sources) {
        // In the HashSet result, duplicates across sources collapse and source order is lost.
        Set result = new HashSet();

        for (Collection source : sources) {
            result.addAll(source);
        }

        return result;
    }

    /**
     * Keeps the first occurrence of each element in its original order; [b, a, b, c, a] gives [b,
     * a, c].
     */
    public static List distinct(List list) {
        Set seenItems = new HashSet();
        List result = new ArrayList();

        for (Object current : list) {
            if (seenItems.add(current)) {
                result.add(current);
            }
        }

        return result;
    }

    /**
     * Looking up an absent key gives null, as Map.get does.
     */
    public static Function asFunction(@NotNull Map map) {
        return map::get;
    }

    /**
     * Compares element by element with ==, not equals, so lists of equal but distinct objects give
     * false; a null list on either side also gives false.
     */
    public static boolean sameElements(@Nullable List list1, @Nullable List list2) {
        if (list1 == null || list2 == null) {
            return false;
        }

        if (list1.size() != list2.size()) {
            return false;
        }

        for (int index = 0; index < list1.size(); index++) {
            if (list1.get(index) != list2.get(index)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Maps each element to its position; for a repeated element the later put wins, so [x, y, x]
     * maps x to 2.
     */
    public static Map indexMap(List list) {
        Map index = new HashMap();
        int itemIndex = 0;

        for (Object item : list) {
            index.put(item, itemIndex);
            itemIndex++;
        }

        return index;
    }

    /**
     * Adds each mapped value to output and returns that same output, so the caller chooses the
     * collection type.
     */
    @NotNull
    public static <C extends Collection> C transformInto(@NotNull Collection collection, @NotNull Function function, @NotNull C output) {
        for (Object value : collection) {
            output.add(function.apply(value));
        }

        return output;
    }

    /**
     * Keeps the first prefixSize elements in order and sorts only the rest into a new list; a
     * prefixSize beyond the list size leaves everything in place. Example: [c, a, b, z, y] with
     * prefixSize 2 gives tail [b, y, z], and the result is [c, a, b, y, z].
     */
    public static List sortTail(List list, int prefixSize, Comparator comparator) {
        Assertions.assertTrue(prefixSize >= 0);

        int splitIndex = Math.min(prefixSize, list.size());
        List tail = new ArrayList(list.subList(splitIndex, list.size()));
        tail.sort(comparator);
        // Inserting the prefix at position 0 after sorting puts it back ahead of the sorted tail.
        tail.addAll(0, list.subList(0, splitIndex));
        return tail;
    }

    /**
     * A null element is never compared: it resets last, so the element after a null is not checked
     * against anything before it.
     */
    public static boolean isSorted(List list, Comparator comparator) {
        Object last = null;

        for (int index = 0; index < list.size(); index++) {
            Object element = list.get(index);

            if (last != null && comparator.compare(last, element) > 0) {
                return false;
            }

            last = element;
        }

        return true;
    }

    public static int findIndex(Object[] vector, Predicate matcher) {
        for (int index = 0; index < vector.length; index++) {
            if (matcher.test(vector[index])) {
                return index;
            }
        }

        // Returns -1 when no element matches.
        return -1;
    }

    public static List singletonOrEmpty(@Nullable Object value) {
        // Both possible results are immutable lists.
        return value != null ? Collections.singletonList(value) : Collections.emptyList();
    }

    public static String[] concatArrays(String[]... vectors) {
        int totalLength = 0;

        for (String[] vector : vectors) {
            totalLength += vector.length;
        }

        String[] result = new String[totalLength];
        // nextPos marks where the next array starts; [a] and [b, c] are copied to offsets 0 and 1.
        int nextPos = 0;

        for (String[] vector : vectors) {
            System.arraycopy(vector, 0, result, nextPos, vector.length);
            nextPos += vector.length;
        }

        return result;
    }

    public static List mapNonNull(Collection collection, boolean nonBlankOnly, Function mapper) {
        // The second filter below also drops empty or whitespace-only strings when nonBlankOnly is
        // set.
        Stream mapped = collection.stream().map(mapper).filter(t -> t != null);

        if (nonBlankOnly) {
            // The pattern match applies only to Strings, so other non-null values pass this
            // filter.
            mapped = mapped.filter(t -> !(t instanceof String s && s.isBlank()));
        }

        return (List) mapped.collect(Collectors.toList());
    }

    // region Privates
    private static Set addAllTo(Set set, Object o1, Object... rest) {
        // Duplicate arguments collapse because Set.add ignores an element already present; the
        // set's own type decides the iteration order.
        set.add(o1);

        for (Object o : rest) {
            set.add(o);
        }

        return set;
    }
    // endregion
}
