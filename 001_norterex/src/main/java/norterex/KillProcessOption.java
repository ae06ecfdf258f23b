package norterex;

/**
 * <p>
 * Representation of the option described by the 'Kill Process/Wait' choice dialog.
 * </p>
 *
 */
class KillProcessOption extends OptionHandler2
{
	final KillDialogOpener opener;

	/**
	 * <p>
	 * Creates a new instance.
	 * </p>
	 * 
	 * @param opener
	 *           The enclosing {@link KillDialogOpener}.
	 */
	KillProcessOption(KillDialogOpener opener)
	{
		super();
		this.opener = opener;
	}

	/**
	 * Clears the owner's dialog reference before handling, so a later timeout can show a new
	 * dialog.
	 */
	@Override
	public void handleOption(int option)
	{
		this.opener.host.owner.pendingTask = null;

		super.handleOption(option);
	}

	/**
	 * Called for the kill choice; kills the watched process.
	 */
	@Override
	protected void resetCache()
	{
		HangingGitDetector.log.info("killing process " + this.opener.host.processDescription);
		this.opener.host.process.killProcess();
	}
}
