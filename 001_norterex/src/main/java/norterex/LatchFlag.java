/*
 * Flag that can be raised only after a request. raise sets raised and clears the request, and
 * nothing here clears raised again.
 */
package norterex;

public class LatchFlag implements Flag {
  private final boolean enabled;
  private boolean requested;
  private boolean raised;

  public static LatchFlag createFlag(boolean requested) {
    return new LatchFlag(requested, true);
  }

  private LatchFlag(boolean requested, boolean enabled) {
    this.requested = requested;
    this.enabled = enabled;
  }

  @Override
  public synchronized boolean isRaised() {
    return this.raised;
  }

  @Override
  public void setRequested(boolean requested) {
    // createFlag always passes enabled as true, so factory-made instances never take this early
    // return.
    if (!this.enabled) {
      return;
    }
    synchronized(this) {
      if (this.requested == requested) {
        return;
      }

      this.requested = requested;
    }
  }

  public synchronized void raise() {
    // A raise without a pending request is ignored, so raise before setRequested(true) leaves the
    // flag unraised.
    if (!this.requested) {
      return;
    }
    this.raised = true;
    this.requested = false;
  }
}
