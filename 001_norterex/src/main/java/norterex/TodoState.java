package norterex;

/**
 * Where a commit of an ongoing rebase stands: still to do, already done, or the one the rebase is
 * at (being split, stopped for editing, or otherwise in progress).
 */
public enum TodoState {
    todo,
    done,
    splitting,
    editing,
    inProgress
}
