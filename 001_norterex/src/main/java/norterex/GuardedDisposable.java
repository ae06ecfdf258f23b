/*
 * Progress wrapper whose disposal state is the owning controller's flag; a disposed owner always
 * counts as raised, and finishing also resets the owner's status-bar progress.
 */
package norterex;

class GuardedDisposable extends ProgressBase {
    final RepoPanelController owner;

    GuardedDisposable(RepoPanelController owner, ProgressSink sink) {
        super(sink);
        this.owner = owner;
    }

    @Override
    public boolean isDisposed() {
        return this.owner.disposed;
    }

    @Override
    public void done() {
        super.done();
        this.owner.scheduler.resetProgress();
    }

    @Override
    public boolean isRaised() {
        return this.owner.disposed || super.isRaised();
    }
}
