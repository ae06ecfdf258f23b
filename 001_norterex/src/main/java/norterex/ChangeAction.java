package norterex;

/**
 * Kinds of change; ChangeEntry2 may also hold null instead.
 */
public enum ChangeAction {
    ADD, COPY, RENAME, DELETE;
}
