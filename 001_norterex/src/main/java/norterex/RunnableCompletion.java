/*
 * Completion callback that runs the given handler once resetCache is invoked.
 */
package norterex;

class RunnableCompletion extends OptionHandler2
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
