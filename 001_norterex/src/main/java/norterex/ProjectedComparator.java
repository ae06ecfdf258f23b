/*
 * Subclasses implement key to project each value to a boolean; compare passes both projections to
 * Comparators.compareBooleans.
 */
package norterex;

import java.util.Comparator;

/**
 * Orders values by a boolean key.
 */
@SuppressWarnings("rawtypes")
public abstract class ProjectedComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T o1, T o2) {
        return Comparators.compareBooleans(key(o1), key(o2));
    }

    protected abstract boolean key(T v);
}
