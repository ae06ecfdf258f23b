/*
 * Git error for an action blocked by local changes; the action name completes the advice text.
 */
package norterex;

public class LocalChangesException extends GitException {
    public LocalChangesException(String actionName) {
        super("The working tree contains local changes.", "Commit or stash local changes before " + actionName + ".");
    }
}
