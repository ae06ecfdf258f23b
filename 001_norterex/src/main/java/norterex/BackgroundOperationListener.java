/*
 * Callback run each time backgroundOperationFinished releases the background operation slot.
 */
package norterex;

public interface BackgroundOperationListener {
	void backgroundOperationsCompleted();
}
