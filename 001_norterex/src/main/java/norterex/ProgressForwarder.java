/*
 * Combines two cancellation flags. It reads as raised when either the run's flag or the task's own
 * monitor is raised, and each request is written to both.
 */
package norterex;

class ProgressForwarder
implements Flag {
    final Flag delegate;
    final ScheduledRefreshTask owner;

    ProgressForwarder(ScheduledRefreshTask owner, Flag delegate) {
        this.owner = owner;
        this.delegate = delegate;
    }

    @Override
    public boolean isRaised() {
        return this.delegate.isRaised() || this.owner.monitor.isRaised();
    }

    @Override
    public void setRequested(boolean cancelled) {
        this.delegate.setRequested(cancelled);
        this.owner.monitor.setRequested(cancelled);
    }
}
