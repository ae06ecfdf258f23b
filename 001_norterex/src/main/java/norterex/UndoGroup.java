package norterex;

import java.util.LinkedList;

/**
 * Entries of an {@link UndoStack} that are undone and redone as one step, oldest first.
 */
final class UndoGroup {
    /**
     * Oldest entry first: new entries belong at the end to keep that order.
     */
    final LinkedList entries = new LinkedList();
}
