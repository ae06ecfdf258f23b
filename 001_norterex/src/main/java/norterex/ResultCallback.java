/*
 * Callback that receives a finished push check result.
 */
package norterex;

public interface ResultCallback {
	void run (PushCheckResult result);
}
