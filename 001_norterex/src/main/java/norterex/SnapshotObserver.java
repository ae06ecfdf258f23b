/*
 * Callback that SnapshotTracker invokes on the SWT thread when its tracked source is modified or
 * reset.
 */
package norterex;

public interface SnapshotObserver {
  void notifyChanged();
}
