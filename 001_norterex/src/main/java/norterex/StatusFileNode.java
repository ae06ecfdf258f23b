package norterex;

/**
 * Combines the StatusEntry2 and Node2 views into one interface.
 */
public interface StatusFileNode extends StatusEntry2, Node2 {

}
