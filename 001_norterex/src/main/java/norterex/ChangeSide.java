package norterex;

/**
 * Side of a file change: the state before (OLD) or after (NEW) it.
 */
public enum ChangeSide {
    OLD, NEW
}
