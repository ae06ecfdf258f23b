package norterex;

/**
 * Fills dynamic menu parts that are keyed by an IdEntry's id.
 */
public interface ActionHandler
{
    /**
     * Fills the given menu for the entry with the given identifier.
     */
    void handle(String item, LazyMenu lazyMenu);
}
