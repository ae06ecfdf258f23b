/*
 * Reports whether a running command should stop; CommandRunner polls it while waiting.
 */
package norterex;

public interface StopChecker {
	boolean isStopped();
}
