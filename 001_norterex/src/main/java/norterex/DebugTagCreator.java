/*
 * Creates a numbered debug tag on a target ref in one repository, then returns a task that waits a
 * second and registers itself with the command context under a name carrying that number. The
 * counter array is shared by the caller, and access to it is synchronized so concurrent runs each
 * take a distinct number.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class DebugTagCreator implements CommandHandler {
  final int[] counter;
  final RepositoryInfo repository;
  final NamedRef2 target;
  final CommandContext resultSink;

  DebugTagCreator(ActionOwner action, RepositoryInfo repository, int[] counter,
                  NamedRef2 target, CommandContext resultSink) {
    this.repository = repository;
    this.counter = counter;
    this.target = target;
    this.resultSink = resultSink;
  }

  @Override
  @NotNull
  public Set getCommandNames() {
    Set result = Collections.singleton(repository.getName());
    return result;
  }

  @Override
  public EdtTask execute(@NotNull RepositoryClientFactory environmentFactory, @NotNull CommandOutputSink output, @NotNull RepositoryChangeListener changeListener, @NotNull ProgressSink progress, @NotNull Flag flag) throws GitException {
    final int number;
    // Reading and incrementing under the lock means two runs never get the same tag suffix; the
    // first run uses the value the array held on entry.
    synchronized (counter) {
      number = counter[0];
      counter[0]++;
    }
    // The client is closed by try-with-resources before the follow-up task is returned, so that
    // task does not use it.
    try (RepositoryClient repositoryClient = environmentFactory.createClientEnvironment(repository)) {
      TagCreateCommand createMergeCommand = repositoryClient.createTagCreateCommand();
      createMergeCommand.createTag("norterex-debug-" + number, target, true, false, null,  output.getMonitor());
    }
    return stoplight -> {
      ThreadUtils.sleepSeconds(1d);
      resultSink.registerCommand(this, new OperationName("Debug Create Tag " + number));
    };
  }
}
