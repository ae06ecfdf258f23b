package norterex;

import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Hands each intermediate graph of a log refresh to the log's processor, which decides whether it
 * is published; the graph itself is only created when the processor asks for it.
 */
final class LogRefreshCallback implements GraphBuilder {
  @NotNull private final RepositoryLog log;
  @NotNull private final LogProcessor processor;
  @NotNull private final GraphContext context;
  @NotNull private final Flag abort;
  @NotNull private final AtomicBoolean limit;
  @NotNull private final LogQueryContext state;
  @Nullable private final BranchTracking tracking;
  @NotNull private final RepositoryInfo repoCtx;

  LogRefreshCallback(@NotNull RepositoryLog log, @NotNull LogProcessor processor, @NotNull GraphContext context,
                     @NotNull Flag abort, @NotNull AtomicBoolean limit, @NotNull LogQueryContext state,
                     @Nullable BranchTracking tracking, @NotNull RepositoryInfo repoCtx) {
    this.log = log;
    this.processor = processor;
    this.context = context;
    this.abort = abort;
    this.limit = limit;
    this.state = state;
    this.tracking = tracking;
    this.repoCtx = repoCtx;
  }

  /**
   * Returns true to stop building: when the refresh was aborted, or when the processor says so.
   */
  @Override
  public boolean buildGraph(int dlg, NodeCacheDelegate callback, GraphFactory graphFactory) throws GitException {
    if (this.abort.isRaised()) {
      return true;
    }
    RepositoryLog.cacheLog.debug(() -> "Intermediate graph (" + dlg + ") for " + this.repoCtx);
    return this.processor.process(dlg, this.context, this.log,
        () -> RepositoryLog.updateGraph(this.context, graphFactory.createGraph(), this.limit.get(), this.state, this.tracking));
  }
}
