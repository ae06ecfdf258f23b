package norterex;

public interface StatusListener extends ProgressMonitor3
{
	/**
	 * May throw to abort the status run with a Git error.
	 */
	void onStatusEntry(StatusEntry4 entry) throws GitException;
}
