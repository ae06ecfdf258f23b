/*
 * Handles the "blame" request, which carries one parameter: a repository path. It opens that path
 * through MainFrameDisplayer on the display thread. It also passes in a new ExecutorTaskSink,
 * which runs background jobs on the given executor and sends their results to the dispatcher it
 * exposes.
 */
package norterex;

import java.util.List;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

public class BlameWindowCommand extends ParamsReader {

  private final MainFrameDisplayer repository;
  private final Executor executor;

  public BlameWindowCommand(MainFrameDisplayer repository, Executor executor) {
    super(1);
    this.repository = repository;
    this.executor = executor;
  }

  @Override
  public
  @NotNull
  String getName() {
    return "blame";
  }

  @Override
  public final void handleParams(@NotNull List<String> params) {
    // Only the first parameter is used, which matches the count of 1 passed to ParamsReader.
    final String path = params.getFirst();
    // A new sink is made for each request, so each opened path gets its own result dispatcher.
    final ExecutorTaskSink taskRunner = new ExecutorTaskSink(executor);
    DisplayManager.syncExec(() -> repository.openRepoPath(path, taskRunner, taskRunner.getTaskResults()));
  }
}
