/*
 * Callback with a single no-argument run method, usable as a lambda.
 */
package norterex;

public interface RefreshFinishCallback {
    void run();
}
