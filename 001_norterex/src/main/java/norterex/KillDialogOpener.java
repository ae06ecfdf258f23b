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
		// Opens only one kill dialog per owner at a time.
		if (this.host.owner.killerDialog != null)
		{
			HangingGitDetector.LOG.log("dialog already exists");
			return;
		}

		this.host.owner.killerDialog = new ProcessKillerDialog(this.host.processDescription, this.host.owner.shellScope);
		this.host.owner.killerDialog.show(new KillProcessOption(this));
	}
}
