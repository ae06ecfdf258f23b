/*
 * Base for mode views that can be switched in form only: isEnabled always returns false and
 * setEnabled ignores its argument and returns false.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Operation that is never enabled.
 */
public abstract class AbstractDisabledOperation extends AbstractModeView implements Switchable {

  protected AbstractDisabledOperation(@NotNull RepoPaths paths) {
    super(paths);
  }

  @Override
  public boolean isEnabled() {
    return false;
  }

  @Override
  public boolean setEnabled(boolean enabled) {
    return false;
  }
}
