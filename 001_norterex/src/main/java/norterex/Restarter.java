package norterex;

/**
 * Restarts the application, for example after an update has been downloaded.
 */
public interface Restarter {
	/**
	 * Whether a restart is possible; otherwise check can only exit.
	 */
	boolean isEnabled();

	/**
	 * Exits the application and starts it again if possible.
	 */
	void check();
}
