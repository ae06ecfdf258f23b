/*
 * A deferred external-tool launch; execute performs it, taking no arguments and returning nothing.
 */
package norterex;

public interface ExternalToolAction {
    void execute();
}
