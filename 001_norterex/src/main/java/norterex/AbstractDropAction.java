/*
 * Base for drop actions that put off their work until executed. A subclass builds a CommandHandler
 * for the stored target, and execute runs it through the context's command context under an
 * OperationName made from the title field. Every action built on it reports itself as enabled and
 * auto-executable unless a subclass overrides those methods. A null constructor argument throws
 * IllegalArgumentException before any field is set.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractDropAction implements DropAction {
  private final String title;
  private final String description;
  private final RepoPaths target;
  private final ActionContext3 context;

  /**
   * Called again on every execute, with the stored target and the shell scope the context holds at
   * that moment.
   */
  @NotNull
  protected abstract CommandHandler createOperation(@NotNull final RepoPaths target, @NotNull final ShellScope shellScope);

  protected AbstractDropAction(@NotNull final String title, @NotNull final String description, @NotNull final RepoPaths target, @NotNull final ActionContext3 context) {
    if (title == null) {
      throwNullValue(0);
    }

    if (description == null) {
      throwNullValue(1);
    }

    if (target == null) {
      throwNullValue(2);
    }

    if (context == null) {
      throwNullValue(3);
    }

    this.title = title;
    this.description = description;
    this.target = target;
    this.context = context;
  }

  @Override
  @NotNull
  public final String getTitle() {
    final String description = this.description;
    if (description == null) {
      throwNullValue(4);
    }

    return description;
  }

  @Override
  @NotNull
  public String getDescription() {
    final String title = this.title;
    if (title == null) {
      throwNullValue(5);
    }

    return title;
  }

  @Override
  public boolean isEnabled() {
    return true;
  }

  @Override
  public boolean isAutoExecutable() {
    return true;
  }

  @Override
  public final void execute() {
    // The shell scope is read from the context when execute runs, not when the action is built.
    final CommandHandler operation = this.createOperation(this.target, this.context.getShellScope());
    this.context.getCommandContext().run(operation, new OperationName(this.title));
  }

  private static void throwNullValue(final int parameterNumber) {
    Object[] arguments;
    String message;
    RuntimeException exception;
    switch (parameterNumber) {
      case 4:
      case 5:
        arguments = new Object[0];
        message = String.format("@NotNull method must not return null", arguments);
        exception = new IllegalStateException(message);
        break;
      default:
        switch (parameterNumber) {
          case 1:
            arguments = new Object[]{"1"};
            break;
          case 2:
            arguments = new Object[]{"2"};
            break;
          case 3:
            arguments = new Object[]{"3"};
            break;
          default:
            arguments = new Object[]{"0"};
        }

        message = String.format("Argument %s for @NotNull parameter must not be null", arguments);
        exception = new IllegalArgumentException(message);
    }

    throw exception;
  }
}
