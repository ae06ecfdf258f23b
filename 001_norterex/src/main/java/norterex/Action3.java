package norterex;

/**
 * Parameterless action with no result.
 */
public interface Action3 {
    void run();
}
