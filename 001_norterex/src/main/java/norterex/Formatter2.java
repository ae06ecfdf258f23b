package norterex;

/**
 * Turns an object into its display text.
 */
public interface Formatter2 {

    String toString(Object obj);
}
