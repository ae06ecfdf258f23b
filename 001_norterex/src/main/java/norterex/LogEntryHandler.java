/*
 * Receives each row of a finished subtree log; may throw GitException.
 */
package norterex;

public interface LogEntryHandler {
    void handleLogEntry(SubtreeGraphRow row) throws GitException;
}
