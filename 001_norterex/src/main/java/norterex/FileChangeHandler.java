package norterex;

/**
 * Interface for getting notified about changes on file system entities.
 */
public interface FileChangeHandler
{
	/**
	 * Invoked when a change has been detected by the file monitor.
	 */
	void handleChange(FileEvent event);
}
