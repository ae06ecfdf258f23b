/*
 * Flag tied to a UI action. A request change or a reset posts a refreshState of its FlagWatcher
 * through DisplayManager.asyncExec, and executing that action raises the flag. The flag fields are
 * guarded by the object's own monitor, and the refreshes run later, outside that lock.
 */
package norterex;

public class ObservableFlag implements Flag {
  private final boolean enabled;
  private final Action action;
  private boolean requested;
  private boolean raised;

  public ObservableFlag() {
    this(true);
  }

  public ObservableFlag(boolean enabled) {
    // The watcher is created and refreshed synchronously here, after DisplayManager.checkSwtThread
    // has run.
    DisplayManager.checkSwtThread();
    this.enabled = enabled;
    this.action = new FlagWatcher(this);
    this.action.refreshState();
  }

  @Override
  public synchronized boolean isRaised() {
    return this.raised;
  }

  @Override
  public void setRequested(boolean requested) {
    if (!this.enabled) {
      return;
    }
    synchronized (this) {
      if (this.requested == requested) {
        return;
      }
      this.requested = requested;
    }
    // The refresh is posted outside the lock, and only when the request value actually changed.
    DisplayManager.asyncExec(this.action::refreshState);
  }

  public synchronized void raise() {
    if (!this.requested) {
      return;
    }
    this.raised = true;
    this.requested = false;
  }

  public void reset() {
    synchronized (this) {
      this.requested = false;
      this.raised = false;
    }
    DisplayManager.asyncExec(this.action::refreshState);
  }

  final synchronized boolean isPending() {
    // Pending means enabled, requested and not yet raised. This is the state that enables the
    // watcher action.
    return this.enabled && this.requested && !this.raised;
  }
}
