/*
 * Exposes the owner's cancelled field as a flag, reading it while holding the owner's monitor.
 */
package norterex;

class LockedFlagAdapter implements Flag {
  final UpdateDownloader owner;

  LockedFlagAdapter(UpdateDownloader owner) {
    this.owner = owner;
  }

  public boolean isRaised() {
    synchronized(owner) {
      return owner.cancelled;
    }
  }

  public void setRequested(boolean requested) {
  }
}
