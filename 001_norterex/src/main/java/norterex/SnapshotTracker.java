/*
 * Remembers a snapshot of a SnapshotSource and tells one observer about source activity. The
 * constructor registers a TrackerForwarder, so a source modification notifies the observer and a
 * source reset takes a new snapshot, which also notifies. Snapshotting and notifying must happen
 * on the SWT thread.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class SnapshotTracker {
  private final SnapshotSource source;
  private SnapshotObserver observer;
  private Object snapshot;

  public static SnapshotTracker track(SnapshotSource source, SnapshotObserver observer) {
    SnapshotTracker result = new SnapshotTracker(source);
    result.setObserver(observer);
    return result;
  }

  public SnapshotTracker(@NotNull SnapshotSource source) {
    this.source = source;
    source.addListener5(new TrackerForwarder(this));
  }

  public void setObserver(@NotNull SnapshotObserver observer) {
    // Only one observer may ever be set; a second call fails the assertion.
    Assertions.assertTrue(this.observer == null);
    this.observer = observer;
  }

  public synchronized boolean isChanged() {
    // Reports changed until a snapshot has been taken; the source matches a snapshot that its
    // content has changed since.
    return snapshot == null || source.matches(snapshot);
  }

  public void takeSnapshot() {
    DisplayManager.checkSwtThread();
    snapshot = source.snapshot();
    notifyObserver();
  }

  final void notifyObserver() {
    DisplayManager.checkSwtThread();
    if (observer != null)
      observer.notifyChanged();
  }
}
