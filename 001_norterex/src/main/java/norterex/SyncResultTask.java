package norterex;

import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs a supplier when executed (on the UI thread) and keeps its result for the thread that
 * waited for the run.
 */
final class SyncResultTask implements Runnable {
  private final Supplier supplier;
  /**
   * Volatile so the thread that waited sees the value written on the UI thread.
   */
  private volatile Object result;

  SyncResultTask(@NotNull Supplier supplier) {
    this.supplier = supplier;
  }

  @Override
  public void run() {
    result = supplier.get();
  }

  /**
   * The supplier's result, or null when the task has not run (for example because the condition
   * was disposed).
   */
  @Nullable
  public Object getResult() {
    return result;
  }
}
