/*
 * Runs a submodule sync against one repository. With a target it syncs that submodule, otherwise
 * all submodules. When the recursive flag is set it then calls BlameCommand.runBlame with the same
 * output, listeners and flag. Afterwards it reports a change for the task context. Only in the
 * non-recursive case does it return a task that shows an info message later.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class SubmoduleSyncConfigure extends SingleRepositoryOperation {
  private final FsPath target;
  private final boolean recursive;
  private final OperationHost listener;
  private final ExecutorProvider observer;

  public SubmoduleSyncConfigure(RepoPaths paths, FsPath target, boolean recursive, @NotNull OperationHost listener, @NotNull ExecutorProvider observer) {
    super(paths);
    if (listener == null) {
      throwNotNullViolation(0);
    }

    if (observer == null) {
      throwNotNullViolation(1);
    }

    this.target = target;
    this.recursive = recursive;
    this.listener = listener;
    this.observer = observer;
  }

  /**
   * All six parameters are checked for null before any command is created.
   */
  @Override
  protected EdtTask runOnRepository(@NotNull TaskContext context, @NotNull RepositoryClient repo, @NotNull CommandOutputSink output, @NotNull RepositoryChangeListener changeListener, @NotNull ProgressSink progress, @NotNull Flag flag) throws GitException {
    if (context == null) {
      throwNotNullViolation(2);
    }
    if (repo == null) {
      throwNotNullViolation(3);
    }
    if (output == null) {
      throwNotNullViolation(4);
    }
    if (changeListener == null) {
      throwNotNullViolation(5);
    }
    if (progress == null) {
      throwNotNullViolation(6);
    }
    if (flag == null) {
      throwNotNullViolation(7);
    }

    SubmoduleCommand command = repo.createSubmoduleCommand();
    // A null target means every submodule is synced.
    if (target != null) {
      command.syncSubmodule(target, output.getMonitor());
    } else {
      command.syncSubmodules(output.getMonitor());
    }

    if (recursive) {
      // The recursive step runs after the sync, on the task's location. It uses an environment
      // cache built from the repository client and the OnOffAlways.always mode.
      BlameCommand.runBlame(context.getLocation(), ClientEnvironmentCache.fromEnvironment(repo), null, true, OnOffAlways.always, output, changeListener, listener, observer, progress, flag);
    }

    // The change is reported after both the sync and the optional recursive step, so it covers
    // everything either one changed.
    changeListener.notifyChanged(context, ChangeType.INFINITY, true);
    // Recursive runs return no follow-up. Non-recursive runs return a callback that shows the
    // configured message with the dialog key sgSubmoduleSyncConfigured.
    if (recursive) {
      return null;
    }
    return required
      -> MessageDialogs.showInfoLater(
      "sgSubmoduleSyncConfigured",
      SubmoduleTexts.synchronizeSubmodulesTitle(),
      SubmoduleTexts.configuredMessage(),
      SubmoduleTexts.pullIndividualMessage(),
      false,
      required);
  }

  /**
   * Maps the check index to the argument number shown in the message. For example, index 3 (repo)
   * reports argument 1.
   */
  private static void throwNotNullViolation(int i) {
    String argName;
    switch (i) {
      default:
        argName = "3";
        break;
      case 2:
        argName = "0";
        break;
      case 3:
        argName = "1";
        break;
      case 1:
      case 6:
        argName = "4";
        break;
      case 4:
        argName = "2";
        break;
      case 7:
        argName = "5";
    }

    String message = String.format("Argument %s for @NotNull parameter must not be null", argName);
    throw new IllegalArgumentException(message);
  }
}
