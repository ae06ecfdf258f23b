package norterex;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * A reentrant lock counter that runs a release action once it is no longer locked.
 */
public class LockCounter {

  private List listeners;
  private int lockCount;
  // Set when a release was requested while locked
	private boolean pending;
  private final Runnable releaseAction;

  public LockCounter() {
    this(null);
  }

  private LockCounter(Runnable releaseAction) {
    this.releaseAction = releaseAction;
  }

  /**
   * Runs the release action if not locked; otherwise the release is marked as pending.
   */
  public final synchronized boolean tryRelease() {
    // Releasing while unlocked runs the release action at once.
    if (lockCount == 0) {
      releaseLock();
      return true;
    }
    pending = true;
    return false;
  }

  public final synchronized boolean isPending() {
		return pending;
	}

  public final synchronized void lock() {
    ++lockCount;
    // Listeners hear only the change from unlocked to locked, and each successful unlock.
    if (lockCount == 1)
      notifyListeners();
	}

  public final synchronized boolean tryUnlock() {
    if (!decrementLockCount())
      return false;
    // The last unlock runs a release that was requested while locked.
    if (isPending())
      releaseLock();
    notifyListeners();
    return true;
  }

  /**
   * @see #tryRelease()
   */
  protected void runReleaseAction() {
    if (releaseAction != null)
      releaseAction.run();
  }

  private void notifyListeners() {
    if (listeners == null)
      return;
    // Iterates a copy so collected listeners can be removed during the loop.
    for (WeakReference ref : new ArrayList<WeakReference>(listeners)) {
      ChangeListener listener = (ChangeListener)ref.get();
      if (listener == null)
        listeners.remove(ref);
      else
        listener.onChanged();
    }
  }

  /**
   * @return <code>true</code>, if, after the unlock, it is flagged as NOT locked anymore. Otherwise, <code>false</code>
   * is returned.
   */
  private boolean decrementLockCount() {
    // Unlocking an unlocked counter is reported but still counts as unlocked.
    if (lockCount == 0) {
      Assertions.reportError("Lock too much opened!");
      return true;
    }

    --lockCount;
    return (lockCount <= 0);
  }

  private void releaseLock() {
    // The release action runs while locked, so nested release requests inside it stay pending
    // instead of recursing.
    lock();
    try {
      runReleaseAction();
    }
    finally {
      decrementLockCount();
      // Cleared even when the action throws.
      pending = false;
    }
  }
}
