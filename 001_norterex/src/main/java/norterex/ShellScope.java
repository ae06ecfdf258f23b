package norterex;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Decides which shell dialogs use as parent, and whether a dialog may attach.
 */
public interface ShellScope {

  @Nullable
  Shell getShell();

  /** True for the application-wide root scope. */
  boolean isRoot();

  /** Same as {@link #getShell()}: the shell a dialog opened now gets as parent. */
  @Nullable
  default Shell resetCache() {
    return getShell();
  }

  /** Same as {@link #isRoot()}. */
  default boolean getKey() {
    return isRoot();
  }

  boolean canAttach( @NotNull BaseDialog dialog );

  void detach( @NotNull BaseDialog dialog );

}
