package norterex;

/**
 * Adapts a plain Runnable to the option-handler callback.
 */
class RunnableAction5 extends OptionHandler2
{
	final Runnable runnable;
	
	RunnableAction5(Runnable runnable)
	{
		this.runnable = runnable;
	}
	
	@Override
	protected void resetCache()
	{
		runnable.run();
	}
}
