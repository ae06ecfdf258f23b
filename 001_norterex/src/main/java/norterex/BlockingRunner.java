/*
 * Runs a dialog from a non-UI thread and waits for it: execute hands runOnController to the UI
 * thread through syncExec, then blocks on a semaphore that the dialog's close callback releases.
 */
package norterex;

import java.util.concurrent.Semaphore;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BlockingRunner {

  @NotNull
  protected abstract BaseDialog createController();

  @NotNull
  protected abstract Object computeResult(@NotNull BaseDialog controller);

  protected BlockingRunner() {
  }

  private final Semaphore done = new Semaphore(0);
  private volatile Object result;

  @Nullable
  public Object execute() {
    DisplayManager.checkNotSwtThread();
    DisplayManager.syncExec(() -> runOnController());
    // The result is null whenever the dialog closed with any option other than 2.
    done.acquireUninterruptibly();
    return result;
  }

  private void runOnController() {
    BaseDialog controller = createController();
    controller.show(option -> {
      if( option == 2 ) {
        result = computeResult( controller );
      }
      done.release();
    } );
  }

}
