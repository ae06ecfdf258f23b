/*
 * Polled by CancellableReader to decide whether reading should be cancelled.
 */
package norterex;

public interface StopRequest {
	boolean isStopped();
}
