/*
 * Opens the process-kill dialog for its watcher's process unless the owner already holds a pending
 * dialog. It stores the new dialog there, so later runs are refused.
 */
package norterex;

class KillDialogOpener implements Runnable
{
	final ProcessWatcher host;

	KillDialogOpener(ProcessWatcher host)
	{
		super();
		this.host = host;
	}

	@Override
	public void run()
	{
		if (this.host.owner.pendingTask != null)
		{
			HangingGitDetector.log.info("dialog already exists");
			return;
		}

		this.host.owner.pendingTask = new ProcessKillerDialog(this.host.processDescription, this.host.owner.context);
		this.host.owner.pendingTask.show(new KillProcessOption(this));
	}
}
