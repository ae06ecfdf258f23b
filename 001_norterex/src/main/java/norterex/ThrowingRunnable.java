/*
 * Runnable variant whose run may throw a GitException to its caller.
 */
package norterex;

interface ThrowingRunnable {
	void run() throws GitException;
}
