package norterex;

/**
 * Runs the registration handler when resetCache is called.
 */
class RunnableCompletion extends BackgroundTask
{
	final Runnable task;
	
	RunnableCompletion(final RegisterCommands registerCommands, Runnable registrationHandler)
	{
		this.task = registrationHandler;
	}
	@Override
	protected void resetCache()
	{
		task.run();
	}
}
