package norterex;

/**
 * Side of a file change: the state before (OLD) or after (NEW) it.
 */
public enum Side6 {
    /**
     * OLD comes first, so it also comes first in ordinal order.
     */
    OLD, NEW
}
