/*
 * Chains two scripts into one: input and output maps go to both, process runs the second script
 * and then the first on the flag the second returned, and the chain is finished as soon as either
 * script is. finish closes this detector first, then finishes both with the same result, the
 * second even if the first throws.
 */
package norterex;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ChainedTransport extends HangingGitDetector implements Script {

  private final Script first;
  private final Script second;

  public ChainedTransport(@NotNull Script first, @NotNull Script second, @NotNull Executor executor, @Nullable CountingDialogHost errorDialogHost, @Nullable ShellScope uiContext) {
    super(executor, errorDialogHost, uiContext);

    this.first = first;
    this.second = second;
  }

  @Override
  public void setInputs(@NotNull Map<String, String> inputs) {
    first.setInputs(inputs);
    second.setInputs(inputs);
  }

  @Override
  public void setOutputs(@NotNull Map<String, List<String>> outputs) {
    first.setOutputs(outputs);
    second.setOutputs(outputs);
  }

  @Override
  @NotNull
  public Flag process(@NotNull Flag cancelled) {
    return first.process(second.process(cancelled));
  }

  @Override
  public boolean isFinished() {
    return first.isFinished() || second.isFinished();
  }

  @Override
  public void finish(@NotNull ScriptResult processError) throws GitException {
    close();
    try {
      first.finish(processError);
    }
    finally {
      second.finish(processError);
    }
  }
}
