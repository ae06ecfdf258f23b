/*
 * Option-dialog handler that runs the wrapped callback when its resetCache hook fires.
 */
package norterex;

class RunnableCallback extends OptionHandler2 {
	final Runnable callback;

	RunnableCallback(FinderCallbacks owner, Runnable callback) {
		this.callback = callback;
	}

	@Override
	protected void resetCache() {
		this.callback.run();
	}
}
