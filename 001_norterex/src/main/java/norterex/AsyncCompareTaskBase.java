/*
 * Records the last requested comparison (result, before and after paths, revision) and runs one
 * task per distinct request on a serial queue built over the given executor. A repeated identical
 * request is dropped. The wrapper around each task resets the four fields once the task ends, so
 * the same request can be queued again later.
 */
package norterex;

import java.util.Objects;
import java.util.concurrent.Executor;

class AsyncCompareTaskBase {
	private final TaskScheduler taskQueue;
	FileDiff compareResult;
	CheckoutParams beforePath;
	CheckoutParams afterPath;
	BlameKey revision;

	protected AsyncCompareTaskBase(Executor executor) {
		this.taskQueue = new SerialTaskQueue(executor);
	}

	protected final void update(FileDiff compareResult, CheckoutParams beforePath, CheckoutParams afterPath, BlameKey revision, StoppableTask task) {
		// While an equal request is still recorded, nothing is queued, so repeated update calls
		// with unchanged model state cost nothing.
		if(Objects.equals(this.compareResult, compareResult)
				&& Objects.equals(this.beforePath, beforePath)
				&& Objects.equals(this.afterPath, afterPath)
				&& Objects.equals(this.revision, revision)) {
			return;
		}

		this.compareResult = compareResult;
		this.beforePath = beforePath;
		this.afterPath = afterPath;
		this.revision = revision;
		this.taskQueue.submit(new ClearingTaskWrapper(this, task));
	}

	public void cancel() {
		this.taskQueue.cancel();
	}
}
