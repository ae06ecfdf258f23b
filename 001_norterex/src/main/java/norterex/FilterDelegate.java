/*
 * Forwards every query to one Filter, which setFilter must install before any call. applyState
 * passes the state on and then flushes the tasks queued through post.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FilterDelegate {

  private final Lifecycle queue = new Lifecycle();
  private Filter filter;

  public boolean isCommitVisible(@NotNull NamedRef commit) {
    return this.filter.isCommitVisible(commit);
  }

  @Nullable
  public Boolean getRefFlag(@NotNull NodeRef ref) {
    return this.filter.getRefFlag(ref);
  }

  public boolean isRefVisible(@NotNull NodeRef ref) {
    return this.filter.isRefVisible(ref);
  }

  public void applyState(@NotNull FilterState state) {
    this.filter.applyState(state);
    this.flush();
  }

  public void post(@NotNull Runnable task) {
    this.queue.enqueue(task);
  }

  /**
   * The assertion rejects installing a second filter.
   */
  public void setFilter(@NotNull Filter filter) {
    Assertions.assertTrue(this.filter == null);
    this.filter = filter;
  }

  public void flush() {
    this.queue.flush();
  }
}
