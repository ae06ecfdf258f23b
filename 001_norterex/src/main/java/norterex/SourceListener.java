/*
 * Callbacks for source modification and reset; TrackerForwarder maps them to an observer
 * notification and to a new snapshot.
 */
package norterex;

public interface SourceListener {
  void onModified();
  void onReset();
}
