package norterex;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A script that passes every call on to the script it wraps; subclasses override what they add.
 */
class ForwardingCommandRunner implements Script {
  /**
   * Every method forwards unchanged, so a subclass that overrides one call keeps the wrapped
   * script's behaviour for all the others.
   */
  private final Script delegate;

  ForwardingCommandRunner(@NotNull Script delegate) {
    this.delegate = delegate;
  }

  @Override
  public void setInputs(@NotNull Map<String, String> inputs) {
    delegate.setInputs(inputs);
  }

  @Override
  public void setOutputs(@NotNull Map<String, List<String>> outputs) {
    delegate.setOutputs(outputs);
  }

  @Override
  @NotNull
  public Flag process(@NotNull Flag processFlags) {
    return delegate.process(processFlags);
  }

  @Override
  public void finish(@NotNull ScriptResult errorCode) throws GitException {
    delegate.finish(errorCode);
  }

  @Override
  public boolean isFinished() {
    return delegate.isFinished();
  }

  @Override
  public void onStart(@NotNull List<String> cmd, @Nullable Path dir, @NotNull ProcessKiller taskKiller) {
    delegate.onStart(cmd, dir, taskKiller);
  }

  @Override
  public void onProgress() {
    delegate.onProgress();
  }
}
