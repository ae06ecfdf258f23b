package norterex;

/**
 * Kind of a file change found while detecting renames.
 */
public enum ChangeType8 {
    /**
     * Ordinal order follows declaration order, so reordering the constants changes ordinal() and
     * compareTo results.
     */
    ADD, MODIFY, DELETE, RENAME, COPY
}
