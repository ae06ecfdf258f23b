package norterex;

/**
 * The owner is not kept; only the task is run.
 */
class RunnableTask2 extends OptionHandler2 {
	final Runnable task;

	RunnableTask2( DialogTask owner, Runnable task ) {
		this.task = task;
	}

	@Override
	protected void resetCache() {
		this.task.run();
	}
}
