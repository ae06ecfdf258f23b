/*
 * Wraps a ConfigTask so it can be handed on as a Switchable, forwarding each run to the wrapped
 * task after checking all four arguments for null. setEnabled returns true only when enabling is
 * requested and the construction-time allowed flag is set; isEnabled returns false.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class DelegatingConfigTask implements Switchable, ConfigTask {
  /**
   * Fixed at construction; ReportingSink passes the tool's wait-until-finished setting here.
   */
  private final boolean allowed;

  private final ConfigTask task;

  public DelegatingConfigTask(@NotNull ConfigTask task, boolean allowed) {
    if (task == null) {
      throwNullArgument(0);
    }

    this.task = task;
    this.allowed = allowed;
  }

  @Nullable
  @Override
  public EdtTask run(@NotNull RepositoryClientFactory engine, @NotNull ProgressSink progress,
      @NotNull Flag cancelled, @NotNull ShellScope shellScope) throws CancelledException4, GitException {
    if (engine == null) {
      throwNullArgument(1);
    }

    if (progress == null) {
      throwNullArgument(2);
    }

    if (cancelled == null) {
      throwNullArgument(3);
    }

    if (shellScope == null) {
      throwNullArgument(4);
    }

    EdtTask run = task.run(engine, progress, cancelled, shellScope);
    return run;
  }

  @Override
  public boolean isEnabled() {
    return false;
  }

  @Override
  public boolean setEnabled(boolean enable) {
    // Example: setEnabled(true) returns true only if allowed is true; setEnabled(false) returns
    // false either way.
    return enable && allowed;
  }

  /**
   * Formats the IllegalArgumentException message from the check index: index n from 1 to 4 reports
   * argument n−1, and any other index reports "0".
   */
  private static void throwNullArgument(int nmr) {
    Object[] format = new Object[]{"0"};
    label0:
    switch (nmr) {
      case 1:
        format = new Object[]{"0"};
        break label0;
      case 2:
        format = new Object[]{"1"};
        break label0;
      case 3:
        format = new Object[]{"2"};
        break label0;
      case 4:
        format = new Object[]{"3"};
        break label0;
    }

    IllegalArgumentException arg = new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", format));
    throw arg;
  }
}
