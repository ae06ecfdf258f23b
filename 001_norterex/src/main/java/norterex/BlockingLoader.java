/*
 * Shows a dialog built by a factory on the SWT thread and blocks the calling thread until the
 * dialog reports an option. Each query runs load through syncExec, then waits on a zero-permit
 * semaphore that setState releases from the dialog's callback. State 2 counts as success, and it
 * is the only state for which the dialog is returned.
 */
package norterex;

import java.util.concurrent.Semaphore;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BlockingLoader {

  private final Supplier factory;
  private final Semaphore done;
  private volatile int state;
  private volatile BaseDialog result;

  /**
   * Each static helper builds a fresh loader, so it shows a new dialog and waits for it.
   */
  public static boolean succeeds( Supplier factory ) {
    return new BlockingLoader( factory ).succeeds();
  }

  public static int getState( Supplier factory ) {
    return new BlockingLoader( factory ).getState();
  }

  @Nullable
  public static BaseDialog getResult( Supplier factory ) {
    return new BlockingLoader( factory ).getResult();
  }

  public BlockingLoader( @NotNull Supplier factory ) {
    this.done = new Semaphore( 0 );
    this.factory = factory;
  }

  public boolean succeeds() {
    DisplayManager.checkNotSwtThread();
    waitForLoad();
    return state == 2;
  }

  public int getState() {
    DisplayManager.checkNotSwtThread();
    waitForLoad();
    return state;
  }

  @Nullable
  public BaseDialog getResult() {
    DisplayManager.checkNotSwtThread();
    waitForLoad();
    return state == 2 ? result : null;
  }

  //////////////////
  // Overridable

  protected void onResult( int state, BaseDialog dialog ) {
  }

  //////////////////
  // Helping methods

  protected final void setState( int state ) {
    this.state = state;
    done.release();
  }

  protected void load() {
    BaseDialog dialog = (BaseDialog)factory.get();
    this.result = dialog;
    dialog.show( option -> {
      // The hook runs before setState wakes the waiting thread.
      onResult( option, dialog );
      setState( option );
    } );
  }

  private void waitForLoad() {
    DisplayManager.syncExec( () -> { load(); } );
    done.acquireUninterruptibly();
  }

}
