package norterex;

/**
 * Decides which changes of a list start out selected.
 */
@FunctionalInterface
public interface ChangeFilter {
    /**
     * Starts every change out selected.
     */
    ChangeFilter ACCEPT_ALL = change -> true;

    boolean shouldSelect(ChangeEntry change);
}
