/*
 * Repository operation that initializes submodules, optionally runs the follow-up BlameCommand
 * step, and reports the repository as changed. The suppressResult flag selects both that step and
 * the result. When it is set, nothing follows on the EDT; when it is clear, the returned EdtTask
 * shows an info message saying the submodules are configured.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class SubmoduleInitAction extends SingleRepositoryOperation {

  private final boolean suppressResult;
  private final @NotNull OperationHost initOptions;
  private final @NotNull ExecutorProvider initContext;
  private final @NotNull MenuItemNamer resultSource;

  /**
   * Returns a task that, given the EDT context, shows the configured-submodules info dialog later
   * under the sgSubmoduleInitAllConfigured key.
   */
  public static EdtTask createConfiguredCheck(final MenuItemNamer q) {
    return mc -> MessageDialogs.showInfoLater("sgSubmoduleInitAllConfigured", SubmoduleTexts.initializeSubmoduleTitle(),
        SubmoduleTexts.configuredMessage(), SubmoduleTexts.pullIndividualMessage(), false, mc);
  }

  public SubmoduleInitAction(RepoPaths repoPathSource, boolean silent, @NotNull OperationHost initOptions,
      @NotNull ExecutorProvider initContext, @NotNull MenuItemNamer resultSource) {
    super(repoPathSource);
    this.suppressResult = silent;
    this.initOptions = initOptions;
    this.initContext = initContext;
    this.resultSource = resultSource;
  }

  @Override
  protected EdtTask runOnRepository(@NotNull TaskContext ctx, @NotNull RepositoryClient c,
      @NotNull CommandOutputSink sink, @NotNull RepositoryChangeListener notifier,
      @NotNull ProgressSink statusMonitor, @NotNull Flag cancelation)
      throws GitException {
    // Adds the submodule entries to .git/config.
    c.createSubmoduleCommand().initSubmodules(sink.getMonitor());

    // Clones the submodule(s) only when "Pull submodule repositories" was chosen (the silent flag);
    // otherwise they stay configured, as the closing message says.
    if (suppressResult) {
      BlameCommand.runBlame(ctx.getLocation(), ClientEnvironmentCache.fromEnvironment(c), null, true, OnOffAlways.always, sink, notifier,
          initOptions, initContext, statusMonitor, cancelation);
    }

    // Listeners are notified before either return, so the change is reported whether or not a
    // message follows.
    notifier.notifyChanged(ctx, ChangeType.INFINITY, true);

    if (suppressResult) {
      return null;
    }

    return createConfiguredCheck(resultSource);
  }
}
