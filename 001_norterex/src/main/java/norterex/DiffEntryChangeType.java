package norterex;

/**
 * Kind of a file change found while detecting renames.
 */
public enum DiffEntryChangeType {
    ADD, MODIFY, DELETE, RENAME, COPY
}
