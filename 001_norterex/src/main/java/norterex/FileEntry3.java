package norterex;

/**
 * Combines the StatusEntry2 and Node2 views into one interface.
 */
public interface FileEntry3 extends StatusEntry2, Node2 {

}
