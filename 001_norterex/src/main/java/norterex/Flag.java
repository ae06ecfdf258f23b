/*
 * Cancellation flag contract. NONE is a shared instance that never raises.
 */
package norterex;

public interface Flag {
  Flag NONE = new NoFlag();

  boolean isRaised();

  void setRequested(boolean requested);
}
