/*
 * Handles the "deepgit" request, which carries one repository path. It opens the log view for that
 * path via MainFrameDisplayer.openRepoPathLog on the display thread. A new ExecutorTaskSink runs
 * the background jobs on the given executor and delivers their results through its dispatcher.
 */
package norterex;

import java.util.List;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

public class DeepGitCommand extends ParamsReader {

  private final MainFrameDisplayer repository;
  private final Executor executor;

  public DeepGitCommand(MainFrameDisplayer repository, Executor executor) {
    super(1);
    this.repository = repository;
    this.executor = executor;
  }

  @Override
  public
  @NotNull
  String getName() {
    return "deepgit";
  }

  @Override
  public final void handleParams(@NotNull List<String> params) {
    // Only the first parameter is read, which matches the count of 1 given to ParamsReader.
    final String path = params.getFirst();
    final ExecutorTaskSink taskRunner = new ExecutorTaskSink(executor);
    // Because syncExec is used, the handler waits until the open call has run on the display
    // thread.
    DisplayManager.syncExec(() -> repository.openRepoPathLog(path, taskRunner, taskRunner.getTaskResults()));
  }
}
