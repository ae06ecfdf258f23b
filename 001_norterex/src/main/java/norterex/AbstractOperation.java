package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base for operations that run with a client environment created for their paths.
 * The recorded view is reported through {@link ModeProvider#getMode()}.
 */
public abstract class AbstractOperation implements ModeProvider, ConfigTask {
  /**
   * The paths a client environment is created for on every run.
   */
  private final @NotNull RepoPaths environment;
  /**
   * Stays null until recordOutcome's callback fires. It is then read through getMode.
   */
  private ViewSection outcome;

  protected AbstractOperation(@NotNull RepoPaths environment) {
    this.environment = environment;
  }

  /**
   * Creates a client environment for the paths and runs {@link #execute} with it.
   */
  @Override
  public final @Nullable EdtTask run(@NotNull RepositoryClientFactory factory,
                                     @NotNull ProgressSink progress,
                                     @NotNull Flag cancellable,
                                     @NotNull ShellScope scope)
      throws GitException {
    // try-with-resources closes the client even when execute throws or returns. Implementations
    // must not keep the client after execute returns.
    try(RepositoryClient client = factory.createClientEnvironment(environment)) {
      return execute(client, progress, cancellable, scope);
    }
  }

  public abstract @Nullable EdtTask execute(@NotNull RepositoryClient client,
                                            @NotNull ProgressSink progress,
                                            @NotNull Flag cancellable,
                                            @NotNull ShellScope scope)
      throws GitException;


  /**
   * @return The view recorded by {@link #recordOutcome}, or null
   */
  @Override
  public final @Nullable ViewSection getMode() {
    return outcome;
  }

  /**
   * The outcome is set only when ensureCleanNotify invokes the callback. Otherwise any earlier
   * value stays.
   */
  protected final void recordOutcome(@NotNull String message, @NotNull RepositoryClient client) throws GitException {
    ModeProvider.ensureCleanNotify(message, client, k->outcome = ViewSection.wt);
  }
}
