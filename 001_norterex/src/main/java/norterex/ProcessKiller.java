/*
 * Callback given to a ProcessMonitor; invoking it kills the monitored process.
 */
package norterex;

public interface ProcessKiller {
	void killProcess();
}
