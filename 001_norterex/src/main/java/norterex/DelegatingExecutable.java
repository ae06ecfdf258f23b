/*
 * Wraps a CommandHandler so it can be registered as a Switchable, forwarding command names and
 * execution to the delegate. execute checks its five arguments for null before delegating.
 * getCommandNames rejects a null result from the delegate. Enabling follows the same rule as
 * DelegatingConfigTask: setEnabled is true only when both the request and allowed are true, and
 * isEnabled is false.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class DelegatingExecutable implements Switchable, CommandHandler {
  private final CommandHandler delegate;
  /**
   * Copied once at construction from the tool's wait-until-finished setting by ReportingSink.
   */
  private final boolean allowed;

  public DelegatingExecutable(CommandHandler delegate, boolean allowed) {
    this.delegate = delegate;
    this.allowed = allowed;
  }

  @Override
  public boolean isEnabled() {
    return false;
  }

  @Override
  public boolean setEnabled(boolean enable) {
    return enable && allowed;
  }

  @NotNull
  @Override
  public Set getCommandNames() {
    Set result = delegate.getCommandNames();
    if (result == null) {
      // Index 0 selects the IllegalStateException path, because here the delegate returned null
      // rather than a caller passing null.
      throwNullArgument(0);
    }

    return result;
  }

  @Nullable
  @Override
  public EdtTask execute(@NotNull RepositoryClientFactory environment, @NotNull CommandOutputSink output, @NotNull RepositoryChangeListener listener,
      @NotNull ProgressSink progress, @NotNull Flag cancelled) throws GitException {
    if (environment == null) {
      throwNullArgument(1);
    }

    if (output == null) {
      throwNullArgument(2);
    }

    if (listener == null) {
      throwNullArgument(3);
    }

    if (progress == null) {
      throwNullArgument(4);
    }

    if (cancelled == null) {
      throwNullArgument(5);
    }

    return delegate.execute(environment, output, listener, progress, cancelled);
  }

  private static void throwNullArgument(int nmr) {
    String message;
    switch (nmr) {
      case 0:
      default:
        message = "@NotNull method must not return null";
        break;
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
        message = "Argument %s for @NotNull parameter must not be null";
    }

    Object[] format = new Object[0];
    switch (nmr) {
      case 0:
      default:
        break;
      case 1:
        format = new Object[]{"0"};
        break;
      case 2:
        format = new Object[]{"1"};
        break;
      case 3:
        format = new Object[]{"2"};
        break;
      case 4:
        format = new Object[]{"3"};
        break;
      case 5:
        format = new Object[]{"4"};
    }

    String formatted = String.format(message, format);
    RuntimeException exception;
    switch (nmr) {
      case 0:
      default:
        exception = new IllegalStateException(formatted);
        break;
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
        exception = new IllegalArgumentException(formatted);
    }

    throw exception;
  }
}
