/*
 * Content source that takes opaque snapshots, compares a snapshot with itself, and accepts
 * SourceListener registrations.
 */
package norterex;

public interface SnapshotSource {
  void addListener5(SourceListener listener);
  void removeListener(SourceListener listener);

  boolean matches(Object snapshot);

  Object snapshot();
}
