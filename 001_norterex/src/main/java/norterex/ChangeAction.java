package norterex;

/**
 * Kinds of change; ChangedPath may also hold null instead.
 */
public enum ChangeAction {
    ADD, COPY, RENAME, DELETE;
}
