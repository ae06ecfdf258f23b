/*
 * Passes commands and jobs from an external tool run on to a RepositoryRefresher. Status sources
 * and command handlers are wrapped so that enabling them honours the tool's wait-until-finished
 * setting. The template, the enabled query and job submission go straight through, and each
 * incoming reference is checked for null first.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ReportingSink implements CommandContext {
  private final RepositoryRefresher target;

  private final ExternalTool selection;

  public ReportingSink(@NotNull ExternalTool selection, @NotNull RepositoryRefresher target) {
    if (selection == null) {
      throwNullArgument(0);
    }

    if (target == null) {
      throwNullArgument(1);
    }

    this.target = target;
    this.selection = selection;
  }

  @Override
  public void setTemplate(@NotNull CommandOperation template) {
    if (template == null) {
      throwNullArgument(2);
    }

    target.setTemplate(template);
  }

  @Override
  public void setStatusSource(@NotNull ConfigTask sink) {
    if (sink == null) {
      throwNullArgument(3);
    }

    // The flag is read once here, so a later change to the tool's setting does not reach a source
    // that is already registered.
    DelegatingConfigTask cancellable = new DelegatingConfigTask(sink, selection.isWaitUntilFinished());
    target.setStatusSource(cancellable);
  }

  @Override
  public void registerCommand(@NotNull CommandHandler handle, @NotNull OperationSource options) {
    if (handle == null) {
      throwNullArgument(4);
    }

    if (options == null) {
      throwNullArgument(5);
    }

    // The refresher receives only the DelegatingExecutable; its enabling is bounded by the same
    // flag read at registration time.
    DelegatingExecutable executable = new DelegatingExecutable(handle, selection.isWaitUntilFinished());
    target.registerCommand(executable, options);
  }

  @Override
  public boolean isEnabled() {
    return target.isEnabled();
  }

  @Override
  public void submit(@NotNull Job job) {
    if (job == null) {
      throwNullArgument(6);
    }

    target.submit(job);
  }

  /**
   * Maps the check index to the argument number in the message: indexes 1 and 5 report "1", and
   * every other index reports "0".
   */
  private static void throwNullArgument(int nmr) {
    Object[] format = new Object[]{"0"};
    label0:
    switch (nmr) {
      case 0:
      default:
        break;
      case 1:
      case 5:
        format = new Object[]{"1"};
        break label0;
      case 2:
        break label0;
      case 3:
        break label0;
      case 6:
        format = new Object[]{"0"};
    }

    IllegalArgumentException arg = new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", format));
    throw arg;
  }
}
