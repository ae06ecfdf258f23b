package norterex;

/**
 * Marker type of the review tree's pull request items; no caller reads an item through this type.
 */
public interface StyleContext {
}
