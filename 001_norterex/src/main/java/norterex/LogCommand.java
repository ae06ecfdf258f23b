/*
 * Handles the "log" request, which carries two parameters: a repository path and a command string.
 * It opens the path through MainFrameDisplayer.openRepositoryPath on the display thread. A new
 * ExecutorTaskSink runs the background jobs on the executor and sends their results back through
 * its dispatcher.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

import static norterex.PathUtils.toPathOrNull;

public class LogCommand extends ParamsReader {

  private final MainFrameDisplayer repository;
  private final Executor executor;

  public LogCommand(MainFrameDisplayer repository, Executor executor) {
    super(2);
    this.repository = repository;
    this.executor = executor;
  }

  @Override
  public
  @NotNull
  String getName() {
    return "log";
  }

  @Override
  public final void handleParams(@NotNull List<String> params) {
    // A first parameter that toPathOrNull cannot convert ends the request without opening
    // anything.
    final Path path = toPathOrNull(params.getFirst());
    if (path == null) {
      return;
    }

    // The second parameter is passed through unchanged as the command.
    final String command = params.get(1);
    final ExecutorTaskSink taskRunner = new ExecutorTaskSink(executor);
    DisplayManager.syncExec(() -> repository.openRepositoryPath(path, command, taskRunner, taskRunner.getTaskResults()));
  }
}
