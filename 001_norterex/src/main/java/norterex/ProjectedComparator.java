package norterex;

import java.util.Comparator;

/**
 * Orders values by a boolean key.
 */
@SuppressWarnings("rawtypes")
public abstract class ProjectedComparator implements Comparator {
    @Override
    public final int compare(Object o1, Object o2) {
        return Comparators.compareBooleans(key(o1), key(o2));
    }

    protected abstract boolean key(Object v);
}
