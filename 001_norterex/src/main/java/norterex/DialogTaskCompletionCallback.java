/*
 * Callback for setCurrentAndRun that runs its task on resetCache; the owner argument is not
 * stored.
 */
package norterex;

class DialogTaskCompletionCallback extends OptionHandler2 {
	final Runnable task;

	DialogTaskCompletionCallback( DialogTask owner, Runnable task ) {
		this.task = task;
	}

	@Override
	protected void resetCache() {
		this.task.run();
	}
}
