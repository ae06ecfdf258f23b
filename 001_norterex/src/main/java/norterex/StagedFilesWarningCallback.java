/*
 * Confirm handler that only runs the given action, continuing the stash flow after a warning.
 */
package norterex;

class StagedFilesWarningCallback extends OptionHandler2
{
	final Runnable runnable;
	
	StagedFilesWarningCallback(Runnable runnable)
	{
		this.runnable = runnable;
	}
	
	@Override
	protected void resetCache()
	{
		runnable.run();
	}
}
