/*
 * Relays SourceListener callbacks to a SnapshotTracker: modifications notify its observer, and
 * resets take a fresh snapshot.
 */
package norterex;

class TrackerForwarder implements SourceListener {
  final SnapshotTracker tracker;

  TrackerForwarder(SnapshotTracker tracker) {
    this.tracker = tracker;
  }

  @Override
  public void onModified() {
    tracker.notifyObserver();
  }

  @Override
  public void onReset() {
    tracker.takeSnapshot();
  }
}
