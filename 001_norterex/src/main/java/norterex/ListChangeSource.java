package norterex;

/**
 * Decorator for a list of items that can inform interested parties about any changes.
 */
public interface ListChangeSource {
}
