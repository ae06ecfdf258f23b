/*
 * A Flag that is raised once the tracker's shutdown hook sets running; it reads under the
 * tracker's lock and ignores requests.
 */
package norterex;

class BackgroundTaskProgress implements Flag {
	final BackgroundCommandTracker task;

	BackgroundTaskProgress(final BackgroundCommandTracker task) {
		this.task = task;
	}

	@Override
	public boolean isRaised() {
		synchronized (this.task) {
			return this.task.running;
		}
	}

	@Override
	public void setRequested(final boolean requested) {
	}
}
