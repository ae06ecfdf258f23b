package norterex;

/**
 * Combines the IndexWorktreeStatusEntry and Node2 views into one interface.
 */
public interface StatusFileNode extends IndexWorktreeStatusEntry, Node2 {

}
