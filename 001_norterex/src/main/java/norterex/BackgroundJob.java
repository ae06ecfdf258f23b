/*
 * Runnable that reports a change at the root of its scoped repository to the app context's change
 * handler, together with a request from the owning frame's branch node and that frame's task queue
 * and result sink.
 */
package norterex;

import com.miratra.norterex.AppContext;

class BackgroundJob implements Runnable {
	final AppContext context;
	final ScopedRepo task;

	BackgroundJob(WorkTreeFrame frame, AppContext appContext, ScopedRepo scopedRepo) {
		this.owner = frame;
		this.context = appContext;
		this.task = scopedRepo;
	}
	final WorkTreeFrame owner;

	@Override
	public void run() {
		this.context.getChangeHandler().handle(new ChangedEvent(this.task, FsPath.ROOT), owner.branchNode.createRequest(null, null),
				owner.taskQueue, owner.resultSink);
	}
}
